// Stand-in for the container SDK.
package com.solmetro.gt.deviceid.broadcastreceiver;

public class DeviceIDReceiver {
}
