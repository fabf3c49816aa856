// Stand-in for the container SDK: receives device ids that other container apps broadcast.
package com.solmetro.gt.deviceid.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeviceIDReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
