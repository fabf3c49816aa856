// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.uujqz;

import java.util.HashMap;
import java.util.Map;

/**
 * A key-value store, kept in memory; its flags include those the analytics' entitlement path keeps
 * in the pre-unlock storage.
 */
public class efljv {
    public final Map<String, Object> values = new HashMap<>();

    public String eahy(String key) {
        return (String) values.get(key);
    }

    public void eahy(String key, String value) {
        values.put(key, value);
    }

    public void eahy(String key, boolean value) {
        values.put(key, value);
    }

    public boolean jcf(String key) {
        return Boolean.TRUE.equals(values.get(key))
                || app.analytics.AppUtils.storageManager != null && app.analytics.AppUtils.storageManager.getBoolean(key);
    }
}
