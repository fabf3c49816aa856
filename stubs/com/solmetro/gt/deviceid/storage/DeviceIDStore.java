// Stand-in for the container SDK.
package com.solmetro.gt.deviceid.storage;

public class DeviceIDStore {
}
