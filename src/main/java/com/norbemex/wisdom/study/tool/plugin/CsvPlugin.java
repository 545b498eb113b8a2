/*
 * Cordova plugin with two actions, each run on the plugin thread pool and answered through the
 * callback, with any exception's message sent as the error. getFileName builds a UIShowRequest
 * from command, action and parameter and asks SQLiteDBUtil for a name chosen by type. getCsvInfo
 * reads a CSV from the UI-show cache folder and returns its rows as JSON objects keyed by header.
 * isInsideFolder limits getCsvInfo to paths that resolve inside that folder.
 */
package com.norbemex.wisdom.study.tool.plugin;

import android.os.Environment;

import com.norbemex.wisdom.study.message.csv.IBXCsvFileReader;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.util.ConstantUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public class CsvPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // Only the two named actions return true; Cordova treats false as an unknown action.
        boolean bResult = false;
        if(action.equals("getFileName")) {
            String command = data.getString(0);
            String action2 = data.getString(1);
            String parameter = data.getString(2);
            String type = data.getString(3);
            this.getFileName(command, action2, parameter, type, callbackContext);
            bResult = true;
        }else if(action.equals("getCsvInfo")) {
            String path = data.getString(0);
            this.getCsvInfo(path, callbackContext);
            bResult = true;
        }
        return bResult;
    }

    private void getFileName(final String command, final String action, final String parameter, final String type, final CallbackContext callbackContext) {
        this.cordova.getThreadPool().execute(new Runnable(){
            @Override
            public void run() {
                try {
                    UIShowRequest request = new UIShowRequest();
                    request.setCommand(command);
                    request.setAction(action);
                    request.setParameter(parameter);

                    String name;
                    // The type string selects the lookup; an unknown type is answered with an
                    // error naming it.
                    if(type.equals("general")) {
                        name = SQLiteDBUtil.getInstance(CsvPlugin.this.cordova.getActivity()).getGeneralName(request);
                        callbackContext.success(name);
                    }else if(type.equals("template_attr")) {
                        name = SQLiteDBUtil.getInstance(CsvPlugin.this.cordova.getActivity()).getTemplateAttrName(request);
                        callbackContext.success(name);
                    }else if(type.equals("template_data")) {
                        JSONObject info = new JSONObject();
                        // Template data arrives as one pipe-separated string, escaped because
                        // split takes a regex; e.g. "a|b" becomes {"name0":"a","name1":"b"}.
                        String[] nameLlist = SQLiteDBUtil.getInstance(CsvPlugin.this.cordova.getActivity()).getTemplateDataName(request).split("\\|");
                        for(int i = 0;i < nameLlist.length;i++) {
                            info.put("name" + i, nameLlist[i]);
                        }
                        callbackContext.success(info);
                    }else {
                        callbackContext.error("文件类型" + type + "不存在");
                    }
                }catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    private void getCsvInfo(final String fileName, final CallbackContext callbackContext) {
        this.cordova.getThreadPool().execute(new Runnable(){
            @Override
            public void run() {
                JSONArray infoLlist = new JSONArray();
                try {
                    // When external storage is not mounted nothing is read and success is sent
                    // with an empty array.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String basePath = ConstantUtil.getUiShowCsvCachePath(CsvPlugin.this.cordova.getActivity());
                        // The name is appended as given, so it may contain subfolders or ".."
                        // segments; the check below decides on the resolved path.
                        String filePath = basePath + fileName;
                        if (!isInsideFolder(basePath, filePath)) {
                            // The message reports the file as missing even when the cause is its
                            // location.
                            throw new IllegalArgumentException("文件" + fileName + "不存在");
                        }
                        IBXCsvFileReader reader = new IBXCsvFileReader(filePath);
                        // Each record becomes one object with one key per header, in header order.
                        for (int i = 0; i < reader.RecordCount(); i++) {
                            JSONObject info = new JSONObject();
                            for(int j = 0;j < reader.GetHeaders().length;j++) {
                                info.put(reader.GetHeaders()[j], reader.GetValue(i, reader.GetHeaders()[j]));
                            }
                            infoLlist.put(info);
                        }
                    }
                    callbackContext.success(infoLlist);
                }catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    /**
     * A base ending with a separator is taken as the folder itself; otherwise its last component
     * is dropped and the parent used. Example: base "/cache/csv/" with name "../x.csv" resolves to
     * "/cache/x.csv", which lacks the prefix "/cache/csv/", so false.
     */
    private static boolean isInsideFolder(String basePath, String filePath) throws IOException {
        File baseDir = new File(basePath);
        if (!basePath.isEmpty() && !basePath.endsWith("/") && !basePath.endsWith(File.separator)) {
            // With no parent, new File("") resolves to the working directory.
            baseDir = baseDir.getParentFile() != null ? baseDir.getParentFile() : new File("");
        }
        String base = baseDir.getCanonicalPath();
        // The trailing separator stops a sibling such as "/cache/csv2/a" from matching base
        // "/cache/csv".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return new File(filePath).getCanonicalPath().startsWith(prefix);
    }

}
