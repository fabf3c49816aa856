// Stand-in for the container SDK: the part of GDAndroid that the analytics code holds.
package com.solmetro.gd;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.Map;

public interface GDAndroidAPI {
    String getClientVersion();

    int getEntitlementVersions(String id, GDEntitlementVersionsRequestCallback callback);

    void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

    void unregisterReceiver(BroadcastReceiver receiver);

    Map<String, Object> getApplicationConfig();

    java.util.Vector<GDServiceProvider> getServiceProvidersFor(String id, String version, GDServiceType type);
}
