// Stand-in for the Artifex document SDK, a renderer that can't be had here: only the members the app calls.
package com.artifex.sonui.editor;

import android.content.Context;

import java.util.Map;

public interface SOPersistentStorage {
    Map<String, ?> getAllStringPreferences(Object storageObject);

    Object getStorageObject(Context context, String storeName);

    String getStringPreference(Object storageObject, String key, String defaultValue);

    void removePreference(Object storageObject, String key);

    void setStringPreference(Object storageObject, String key, String value);
}
