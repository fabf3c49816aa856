// Stand-in for the container SDK.
package com.solmetro.gt.deviceid.provider;

public class IDeviceIDInterface {
}
