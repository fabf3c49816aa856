/*
 * Keeps a set of key-value flags in a ConcurrentHashMap and mirrors it to a file through three
 * native methods. load reads the file, turns its JSON into nested maps and lists with toMap and
 * toList, and also keeps the two crash arrays as JSONArray fields. Each change made by putInt,
 * putBoolean or remove takes a JSON snapshot of the whole map on the caller's thread and hands it
 * to saveAsync, which writes it on one background thread. When a key is absent, the getters return
 * false, -1 or null instead of throwing.
 */
package com.garrobex.analytics.analyticsengine.SIS.BISPreUnlockStorage;

import com.solmetro.gd.dunjy.psj;
import com.solmetro.gd.uujqz.zgfkv;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BISPreUnlockStorageManager {
    public final static String[] knownKeys = new String[]{
        "AnalyticsEntitlementStatus",
        "BISEntitlementStatus",
        "isLocationPermissionGranted",
        "isNeverAskAgainSelected",
        "BISConsentStatus",
        "isLocationDenyOptionSelectedExplicitLy"
    };

    /**
     * Replaced as a whole by load; every put, get and remove goes through it, and toJsonString
     * serializes it as the content that gets saved.
     */
    public ConcurrentHashMap<String, Object> storage;
    /**
     * One thread runs the writes one at a time in submission order, so the snapshot submitted last
     * is also written last.
     */
    public ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Filled by load from the file's top-level "crashArray" key and read by getCrashArray;
     * toJsonString does not include these fields.
     */
    public JSONArray crashArray = new JSONArray();
    public JSONArray nativeCrashArray = new JSONArray();

    public BISPreUnlockStorageManager() {
       storage = new ConcurrentHashMap<>();
    }

    /**
     * Recursively turns nested arrays into Lists and nested objects into maps, so for example
     * [1,[2],{"a":true}] becomes a List holding 1, a List holding 2, and a map with a=true.
     */
    public final List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0 ; i < array.length(); i++) {
            Object v = array.get(i);
            if(v instanceof JSONArray){
                v = toList((JSONArray) v);
            } else if(v instanceof JSONObject){
                v = toMap((JSONObject) v);
            }

            list.add(v);
        }
        return list;
    }

    /**
     * Uses the same recursion as toList; key order is not kept, because the result is a hash map.
     */
    public final ConcurrentHashMap<String, Object> toMap(JSONObject jObject) throws JSONException {
        ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<>();
        Iterator<String> keysItr = jObject.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object v = jObject.get(key);

            if(v instanceof JSONArray) {
                v = toList((JSONArray) v);
            }else if(v instanceof JSONObject) {
                v = toMap((JSONObject) v);
            }
            map.put(key, v);
        }
        return map;
    }
    public void putInt(String key, int value) {
        if (zgfkv.jcf(key)) {
            return;
        }

        // Skips both the store and the file write when the same value is already stored.
        if (containsKey(key) && value == (Integer) storage.get(key)) {
            return;
        }

        storage.put(key, value);
        // The snapshot is built here, on the caller's thread, so the write reflects the map as of
        // this call even if later changes follow before it runs.
        saveAsync(toJsonString());
    }

    public void putBoolean(String key, boolean value) {
        if (zgfkv.jcf(key)) {
            return;
        }

        if(storage == null){
            return;
        }
        if (containsKey(key) && (Boolean) storage.get(key) == (boolean)value) {
            return;
        }

        storage.put(key, value);
        saveAsync(toJsonString());
    }

    public boolean containsKey(String key) {
        return storage != null && storage.containsKey(key);
    }

    /**
     * If the file is absent or its content does not parse, storage and the crash arrays keep their
     * current values; on success storage holds every top-level key, with the crash arrays included
     * as Lists.
     */
    public void load() {
        psj.jcf();
        {
            if (checkIfPreUnlockFileExist()) {
                String prenlockContent = readPreUnlockStorageFileContent();
                try {
                    JSONObject prelockJson = new JSONObject(prenlockContent);
                    storage = toMap(prelockJson);

                    if (prelockJson.has("crashArray")) {
                        crashArray = prelockJson.getJSONArray("crashArray");
                    }
                    if (prelockJson.has("nativeCrashArray")) {
                        nativeCrashArray = prelockJson.getJSONArray("nativeCrashArray");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void remove(String key) {
        if(zgfkv.jcf(key) ) {
            return;
        }

        if (storage != null && !storage.isEmpty()) {
            if (storage.containsKey(key)) {
                storage.remove(key);
            }

            String jsonString = toJsonString();
            // The snapshot comes from storage alone, so resetting the field after taking it does
            // not change what is written; it only empties what getCrashArray returns.
            if("crashArray".equals(key)) {
                crashArray = new  JSONArray();
            }
            saveAsync(jsonString);
        }
    }

    public final String toJsonString() {
        JSONObject jsonObject = new JSONObject(storage);
        return jsonObject.toString();
    }

    public boolean getBoolean(String key) {
        if(zgfkv.jcf(key)) {
            return false;
        }

        // A missing key, or an empty or null map, reads as false.
        if (storage == null || storage.isEmpty() || !storage.containsKey(key)) {
            return false;
        }
        return (boolean) storage.get(key);
    }

    public int getInt(String key) {
        if(zgfkv.jcf(key)) {
            return -1;
        }

        // A missing key, or an empty or null map, reads as -1.
        if (storage == null || storage.isEmpty() || !storage.containsKey(key)) {
            return -1;
        }
        return (int) storage.get(key);
    }

    /**
     * Only the keys "crashArray" and "nativeCrashArray" are served; any other key, an empty array,
     * or an element that getString rejects gives null rather than an empty deque. Elements keep
     * their array order.
     */
    public ArrayDeque<String> getCrashArray(String key) {
        if(zgfkv.jcf(key)) {
            return null;
        }

        JSONArray jsonArray = null;
        if ("crashArray".equals(key)) {
            jsonArray = crashArray;
        }
        else if ("nativeCrashArray".equals(key)) {
            jsonArray = nativeCrashArray;
        }

        if (jsonArray != null) {
            if(jsonArray.length() > 0) {
                ArrayDeque<String> deque = new ArrayDeque<>();
                try {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        deque.add(jsonArray.getString(index));
                    }
                    return deque;
                } catch (JSONException e) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return null;
    }

    public final void saveAsync(final String json) {
        // Recreates the executor when it is null or shut down, so a save made after shutdown still
        // runs.
        if (writeExecutor == null || writeExecutor.isShutdown()) {
            writeExecutor = Executors.newSingleThreadExecutor();
        }
        writeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                writeContentToPreUnlockStorage(json);
            }
        });
    }

    /**
     * Implemented in native code; load calls checkIfPreUnlockFileExist before
     * readPreUnlockStorageFileContent.
     */
    public native boolean writeContentToPreUnlockStorage(String jsonStr);

    public native boolean checkIfPreUnlockFileExist();

    public native String readPreUnlockStorageFileContent();

}
