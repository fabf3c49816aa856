/*
 * Keeps the caller's callback and starts the subclass's lookup. triggerObtainDeviceID stores the
 * callback before calling doObtainDeviceID, and subclasses report back through doDeviceIDCallback.
 * The other two operations do nothing unless a subclass overrides them.
 */
package com.solmetro.gt.deviceid.control;

import com.solmetro.gt.deviceid.BBDDeviceIDCallback;
import com.solmetro.gt.deviceid.broadcastreceiver.DeviceIDReceiver;
import com.solmetro.gt.ndkproxy.util.GTLog;

public abstract class DeviceIDControlImpl_Android_Base implements  DeviceIDControlInterface  {
    public final static String TAG = "DeviceIDControlBase";
    private BBDDeviceIDCallback mCallback;

    public abstract void doObtainDeviceID();

    public void doDeviceIDCallback(String result){
        // Without a callback the result is dropped; each trigger replaces the callback, so a run
        // that is still pending reports to the newest one.
        if (mCallback!=null) {
            GTLog.DBGPRINTF(14,TAG + " doDeviceIDCallback returning BBDID\n");
            mCallback.onDeviceID(result);
        }
    }

    @Override
    public void triggerObtainDeviceID(BBDDeviceIDCallback callback) {
        mCallback = callback;
        doObtainDeviceID();
    }

    @Override
    public  void updateBroadcastedDeviceID(String deviceId, DeviceIDReceiver receiver) {
        return;
    }

    @Override
    public void deleteBBDDeviceID() {
        return;
    }

}
