// Stand-in for the container SDK.
package com.solmetro.gt.deviceid.crypto;

public class DeviceIdGenerator {
}
