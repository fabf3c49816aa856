// Stand-in for the container SDK.
package com.solmetro.gt.deviceid.consumer;

public interface DeviceIDConsumerListener {
}
