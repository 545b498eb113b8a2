/*
 * Cordova plugin whose "callPhone" action opens the dialer pre-filled with the given number
 * through ACTION_DIAL, which shows the number without placing the call. The work runs on the
 * plugin thread pool and answers success once startActivity returns, or an exception's message as
 * the error.
 */
package com.norbemex.wisdom.study.tool.plugin;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class PhonePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        boolean bResult = false;
        // Any other action returns false.
        if(action.equals("callPhone")) {
            String msisdn = data.getString(0);
            this.callPhone(msisdn, callbackContext);
            bResult = true;
        }
        return bResult;
    }

    private void callPhone(final String msisdn, final CallbackContext callbackContext) {
        this.cordova.getThreadPool().execute(new Runnable(){
            @Override
            public void run() {
                try {
                    // The number is joined to the scheme as given, e.g. "12345" becomes
                    // "tel:12345".
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + msisdn));
                    PhonePlugin.this.cordova.getActivity().startActivity(intent);
                    callbackContext.success();
                }catch (Exception e) {
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

}
