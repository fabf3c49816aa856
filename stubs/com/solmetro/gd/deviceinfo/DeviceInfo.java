// Stand-in for the container SDK.
package com.solmetro.gd.deviceinfo;

public class DeviceInfo {
}
