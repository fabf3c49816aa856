// Stand-in for the container SDK.
package com.solmetro.gt.deviceid;

public interface BBDDeviceIDCallback {
    void onDeviceID(String deviceId);
}
