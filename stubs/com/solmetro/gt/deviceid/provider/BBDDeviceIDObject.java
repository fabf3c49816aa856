// Stand-in for the container SDK.
package com.solmetro.gt.deviceid.provider;

import java.io.Serializable;

public class BBDDeviceIDObject implements Serializable {
    public final String deviceId;
    public final int deviceIdStatus;

    public BBDDeviceIDObject(String deviceId, int deviceIdStatus) {
        this.deviceId = deviceId;
        this.deviceIdStatus = deviceIdStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceIdStatus() {
        return deviceIdStatus;
    }
}
