// Stand-in for the container SDK: the device id is kept in the app's shared preferences.
package com.solmetro.gt.deviceid.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmetro.gd.GDAndroid;

public class DeviceIDStore {
    public SharedPreferences prefs() {
        return GDAndroid.getInstance().context.getSharedPreferences("deviceid", Context.MODE_PRIVATE);
    }

    public String readDeviceIdFromSharedPref() {
        return prefs().getString("id", "");
    }

    public void storeDeviceIdToSharedPref(String deviceId, String storage) {
        prefs().edit().putString("id", deviceId).putString("storage", storage).apply();
    }

    public void removeDeviceIdFromSharedPref() {
        prefs().edit().clear().apply();
    }
}
