/*
 * Returns a local path for a video url. It reuses the path recorded in the SQLite cache table when
 * that file still exists; otherwise it downloads into the video cache folder and records the new
 * path. An empty string means the download failed.
 */
package com.norbemex.wisdom.study.score.tools;

import android.content.Context;

import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexFileUtil;

import java.util.UUID;

public class VideoDownloader 
{
    private String cacheTime = null;
    private String sFileCachePath = null;
    private Context context = null;
   
    public VideoDownloader(Context context)
    {
        this.context = context;
        sFileCachePath = ConstantUtil.getVideoCachePath(context);
    }
    
    public String downloadFile(String url)
    {
        String retPath = SQLiteDBUtil.getInstance(context).getFileCachePath(url);
        // An empty stored path and a deleted file both force a fresh download under a new name.
        if(retPath.equals("") || !NorbemexFileUtil.fileIsExists(retPath))
        {
            boolean bDownloadResult = false; 
            // A random name keeps separate downloads from colliding, so a url ending in .mp4 is
            // saved as a UUID followed by .mp4.
            String sFileName = UUID.randomUUID().toString();
            sFileName += "." + NorbemexFileUtil.getExtensionName(url);
            // Built by plain concatenation, so the cache path must already end with a separator to
            // match where the file is written.
            retPath = sFileCachePath + sFileName;
            // Up to three attempts, stopping at the first success.
            for(int nTotalCount = 1; nTotalCount <= 3; nTotalCount++)
            {
                bDownloadResult = NetworkUtil.downloadFile(context, url, sFileCachePath, sFileName);
                if(bDownloadResult)
                {
                    break;
                }
            }
            if(bDownloadResult)
            {
                // A non-empty cacheTime is stored with the entry; otherwise null is passed.
                if(cacheTime != null && !cacheTime.equals(""))
                {
                    SQLiteDBUtil.getInstance(context).addFileCache(url, retPath, cacheTime);
                }
                else
                {
                    SQLiteDBUtil.getInstance(context).addFileCache(url, retPath, null);
                }
            }
            else
            {
                retPath = "";
            }
        }
        return retPath;
    }
}
