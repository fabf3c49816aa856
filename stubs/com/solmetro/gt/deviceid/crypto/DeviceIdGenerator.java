// Stand-in for the container SDK: a device id is a random UUID.
package com.solmetro.gt.deviceid.crypto;

import com.solmetro.gt.deviceid.provider.BBDDeviceIDObject;

import java.util.UUID;

public class DeviceIdGenerator {
    public static boolean hasRegisteredForDeviceID() {
        return false;
    }

    public BBDDeviceIDObject generateDeviceId() {
        return new BBDDeviceIDObject(UUID.randomUUID().toString(), 1000);
    }
}
