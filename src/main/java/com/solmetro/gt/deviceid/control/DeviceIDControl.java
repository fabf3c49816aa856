/*
 * Process-wide entry point for device id operations that forwards every call to a
 * DeviceIDControlImpl_Android_BBDDeviceID created on first use. Its constructor passes the
 * GTBaseContext context to GTSystemUserChecker.isUser0, but only for logging.
 */
package com.solmetro.gt.deviceid.control;

import android.os.Build;

import com.solmetro.gt.context.GTBaseContext;
import com.solmetro.gt.deviceid.BBDDeviceIDCallback;
import com.solmetro.gt.deviceid.broadcastreceiver.DeviceIDReceiver;
import com.solmetro.gt.ndkproxy.util.GTLog;

//Android concrete implementation of the DeviceIDControl class
public class DeviceIDControl implements DeviceIDControlInterface {

    public static final String  TAG = "GTDeviceID::DeviceIDControl::";
    private static DeviceIDControl _instance = null;
    private DeviceIDControlInterface mImpl;


    private   DeviceIDControl() {
        GTLog.DBGPRINTF(14,TAG + "isUser0 =" + GTSystemUserChecker.isUser0(GTBaseContext.getInstance().getApplicationContext()) +" API level = " + Build.VERSION.SDK_INT + "\n");
        GTLog.DBGPRINTF(14,TAG + "DeviceIDControlImpl_Android_BBDDeviceID()\n");
        // The implementation is fixed here, and this class never selects the ANDROID_ID-based
        // legacy implementation.
        mImpl = new DeviceIDControlImpl_Android_BBDDeviceID();
    }

    public static DeviceIDControl getInstance() {
        if (_instance == null) {
            _instance = new DeviceIDControl();
        }
        return _instance;
    }

    @Override
    public void triggerObtainDeviceID(BBDDeviceIDCallback callback) {
          // The implementation holds the callback and replaces it on each trigger.
          mImpl.triggerObtainDeviceID(callback);
    }

    @Override
    public void updateBroadcastedDeviceID(String deviceId, DeviceIDReceiver receiver) {
          mImpl.updateBroadcastedDeviceID(deviceId, receiver);
    }

    @Override
    public void deleteBBDDeviceID()  {
        mImpl.deleteBBDDeviceID();
    }

}
