/*
 * Times a playback and uploads a request once the elapsed time is long enough. startPlay records
 * the start time, getPlayTime turns elapsed wall time into whole seconds capped by the given
 * length, and uploadTime sends the request on an AsyncTask. The flag bUpload is set only after a
 * successful upload, and from then on uploadTime sends nothing.
 */
package com.norbemex.wisdom.study.score.request;

import android.content.Context;
import android.os.AsyncTask;

import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.message.request.BaseRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;

public class UploadPlayTime<Request extends  BaseRequest> {

	private boolean bStart=false;
	private boolean bUpload=false;
	private long timeStart=0;
	private Context context;
	private UpLoadDataTask upDataTask;

	public UploadPlayTime(Context context)
	{
		this.context=context;
	}
	
	
	public void startPlay() 
	{
		
		// Only the first call sets the start time; bStart is never reset, so later calls on this
		// instance keep the original start.
		if( !bStart )
		{
			timeStart=System.currentTimeMillis();
			bStart=true;
		}
		
	}
	
	
	
	/**
	 * Elapsed milliseconds are divided by 1000 and truncated, then capped; for example, 12.7 s
	 * elapsed with playSeconds 10 gives min(10, 12) = 10. Without a prior startPlay, timeStart is
	 * 0 and the elapsed value is huge, so playSeconds is returned.
	 */
	public int getPlayTime(int playSeconds){
		
		long timeEnd = System.currentTimeMillis();
		
		int mTime = (int)((timeEnd - timeStart)/1000);
		
		int time = Math.min(playSeconds, mTime);
		
		return time;
	}
	
	
	public void uploadTime(Request request,int time){
		
		// Until an upload succeeds bUpload stays false, so each call with time above the threshold
		// starts a new upload; a time of exactly 5 sends nothing.
		if( !bUpload && time > 5)//多于5秒才上传
			
		{
			
			// A still running task is cancelled with interruption before the new one starts, and a
			// cancelled AsyncTask does not run onPostExecute, so only the newest task can set
			// bUpload.
			if( upDataTask!=null && upDataTask.getStatus()==AsyncTask.Status.RUNNING )
			{
				upDataTask.cancel(true);
			}
			
			upDataTask = new UpLoadDataTask(request);
			
			upDataTask.execute();
			
			
		}	
		
	}
	
	private class UpLoadDataTask extends AsyncTask<String, String, Boolean>
	{
		
		
		
		Request  request;
		
		public UpLoadDataTask(Request  request){
			this.request = request;
		}
		
		@Override
		protected Boolean doInBackground(String... params)
		{
			String sServiceUrl = NetworkUtil.getServiceUrl(context, request.getTransCode(), "");
			
			// Keeps posting while the response carries a redirect URL, replacing the target each
			// time; it ends with true on an empty pop message, false after showing a non-empty pop
			// message, or false when no response could be parsed.
			while( true )
			{
				String sResponse = NetworkUtil.getPostResponse(context, sServiceUrl, request.toXMLString(context));
				
				BaseResponse baseRresponse = XMLHandlerUtil.getBaseResponse(sResponse);
				
				if( baseRresponse != null )
				{
					if( !baseRresponse.getRedirectUrl().equals("") )
					{
						sServiceUrl = baseRresponse.getRedirectUrl();
					}
					else if( baseRresponse.getPopMsg().equals("") )
					{
						return true;
					}
					else
					{
						Tools.showToast(baseRresponse.getPopMsg());
						
						return false;
					}
				}
				else
				{
					return false;
				}
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			
			if( result )
			{
				Tools.printLog("上传播放记录成功");
				// Setting this flag is what stops uploadTime from sending again on this instance.
				bUpload=true;
			}
			else
			{
				Tools.printLog("上传播放记录失败");
			}
			
			super.onPostExecute(result);
		}
		
		
	}
	
	
}
