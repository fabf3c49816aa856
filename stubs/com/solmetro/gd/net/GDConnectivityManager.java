// Stand-in for the container SDK: the container's connection is always up.
package com.solmetro.gd.net;

public class GDConnectivityManager {
    public static class GDNetworkInfo {
        public boolean isPushChannelAvailable() {
            return true;
        }
    }

    public static GDNetworkInfo getActiveNetworkInfo() {
        return new GDNetworkInfo();
    }
}
