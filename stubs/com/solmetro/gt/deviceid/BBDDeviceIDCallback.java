// Stand-in for the container SDK.
package com.solmetro.gt.deviceid;

public class BBDDeviceIDCallback {
}
