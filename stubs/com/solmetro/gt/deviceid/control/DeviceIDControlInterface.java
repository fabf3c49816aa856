// Stand-in for the container SDK.
package com.solmetro.gt.deviceid.control;

import com.solmetro.gt.deviceid.BBDDeviceIDCallback;
import com.solmetro.gt.deviceid.broadcastreceiver.DeviceIDReceiver;

public interface DeviceIDControlInterface {
    void triggerObtainDeviceID(BBDDeviceIDCallback callback);

    void updateBroadcastedDeviceID(String deviceId, DeviceIDReceiver receiver);

    void deleteBBDDeviceID();
}
