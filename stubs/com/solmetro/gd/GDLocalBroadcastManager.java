// Stand-in for the container SDK: local broadcasts inside the container.
package com.solmetro.gd;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class GDLocalBroadcastManager {
    public static final GDLocalBroadcastManager INSTANCE = new GDLocalBroadcastManager();

    public static GDLocalBroadcastManager getInstance() {
        return INSTANCE;
    }

    public LocalBroadcastManager manager() {
        return LocalBroadcastManager.getInstance(GDAndroid.getInstance().context);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        manager().registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        manager().unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return manager().sendBroadcast(intent);
    }
}
