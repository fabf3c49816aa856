// Stand-in for the container SDK: name lookups go to the JVM's resolver.
package com.solmetro.gd.net;

import java.net.InetAddress;

public class GDNetUtility {
    public enum GDNslookupType {
        GDNslookupARECORD
    }

    public interface GDNslookupCallback {
        void onNslookupResponse(String host, String result);
    }

    public static final GDNetUtility INSTANCE = new GDNetUtility();

    public static GDNetUtility getInstance() {
        return INSTANCE;
    }

    public void nslookup(String host, GDNslookupType type, GDNslookupCallback callback) {
        new Thread(() -> {
            StringBuilder result = new StringBuilder();
            try {
                for (InetAddress a : InetAddress.getAllByName(host)) {
                    result.append(result.length() == 0 ? "" : ",").append(a.getHostAddress());
                }
            } catch (Exception e) {
                result.setLength(0);
            }
            callback.onNslookupResponse(host, result.toString());
        }).start();
    }
}
