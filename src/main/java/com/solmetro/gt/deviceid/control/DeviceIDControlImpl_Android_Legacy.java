/*
 * Obtains the device id from Settings.Secure.ANDROID_ID on a worker thread and passes it to the
 * stored callback when done. It yields an empty string when GTSystemUserChecker.isUser0 is true
 * and null when an exception occurs.
 */
package com.solmetro.gt.deviceid.control;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.solmetro.gt.context.GTBaseContext;
import com.solmetro.gt.ndkproxy.util.GTLog;

public class DeviceIDControlImpl_Android_Legacy extends DeviceIDControlImpl_Android_Base {
    @Override
    public void doObtainDeviceID() {
        new AndroidIdTask().execute();
    }

    public class AndroidIdTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... integers) {
            String result = null;
            try {
                Context context = GTBaseContext.getInstance().getApplicationContext();

                // The user-0 case returns early, so the callback receives an empty string rather
                // than ANDROID_ID.
                if (GTSystemUserChecker.isUser0(context)) {
                    GTLog.DBGPRINTF(12,"initDeviceId User0 deviceID used API level = " + Build.VERSION.SDK_INT + "\n");
                    return "";
                }
                GTLog.DBGPRINTF(14,  "initDeviceId Non User0 deviceID used" + "\n");
                result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                GTLog.DBGPRINTF(12,"DeviceIDControl Error generating ID =" + e.getMessage() + Log.getStackTraceString(e) +"\n");
            }
            return result;
        }
        @Override
        public void onPostExecute(String deviceId) {
            super.onPostExecute(deviceId);
            // The value reaches the callback unchanged, even when it is empty or null.
            doDeviceIDCallback(deviceId);
        }
    }
}
