/*
 * Cordova plugin whose single action, "startActivity", reads command, action and parameter strings
 * from the script arguments and opens a native screen from them on the plugin thread pool.
 * "h5_show" opens WeekendActivity, and "ui_show" with the full-image action opens
 * WeekendImageBrowser; both receive the three strings as COMMAND, ACTION and PARAMETER extras. Any
 * other combination opens nothing but still reports success.
 */
package com.norbemex.wisdom.study.tool.plugin;

import android.content.Intent;

import com.norbemex.wisdom.study.information.weekend.WeekendActivity;
import com.norbemex.wisdom.study.information.weekend.WeekendImageBrowser;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivityPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // Any other action returns false, which Cordova reports to the script as an invalid
        // action.
        if(action.equals("startActivity")) {
            // getString throws JSONException when fewer than three arguments arrive, and it
            // propagates out of execute.
            String cmd = data.getString(0);
            String action2 = data.getString(1);
            String parameter = data.getString(2);
            this.startActivity(cmd, action2, parameter, callbackContext);
            return true;
        }
        return false;
    }

    private void startActivity(final String cmd, final String action, final String parameter, final CallbackContext callbackContext) {
        // Runs on a worker thread; the callback is answered from that thread.
        this.cordova.getThreadPool().execute(new Runnable(){
            @Override
            public void run() {
                try{
                    if(cmd.equals("h5_show")) {
                        Intent intent = new Intent(ActivityPlugin.this.cordova.getActivity(), WeekendActivity.class);
                        intent.putExtra("COMMAND", cmd);
                        intent.putExtra("ACTION", action);
                        intent.putExtra("PARAMETER", parameter);
                        ActivityPlugin.this.cordova.getActivity().startActivity(intent);
                    }else if(cmd.equals("ui_show") && action.equals("wgw_activity_full_images_display")) {
                        Intent intent = new Intent(ActivityPlugin.this.cordova.getActivity(), WeekendImageBrowser.class);
                        intent.putExtra("COMMAND", cmd);
                        intent.putExtra("ACTION", action);
                        intent.putExtra("PARAMETER", parameter);
                        ActivityPlugin.this.cordova.getActivity().startActivity(intent);
                    }
                    // Reached also when neither branch matched, so the caller cannot tell whether
                    // a screen opened.
                    callbackContext.success();
                }catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

}
