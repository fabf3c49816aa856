/*
 * Implements the editor's persistent storage with SharedPreferences. getStorageObject returns a
 * private SharedPreferences for the store name, and every other method casts the storage object
 * back to SharedPreferences. Objects from anywhere else throw ClassCastException.
 */
package app.artifex;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.artifex.sonui.editor.SOPersistentStorage;

import java.util.Map;

public final class SharedPrefsStorage implements SOPersistentStorage {
    @Override
    public Map<String, ?> getAllStringPreferences(Object storageObject) {
        SharedPreferences sharedPrefs = (SharedPreferences) storageObject;
        // getAll returns every entry in the store, including non-string values, despite the method
        // name.
        Map<String, ?> all = sharedPrefs.getAll();

        return all;
    }

    @Override
    public Object getStorageObject(Context context, String storeName) {
        // MODE_PRIVATE restricts the named store to this app; a new store name creates its own
        // preferences file.
        SharedPreferences sharedPrefs = new ContextWrapper(context).getSharedPreferences(storeName, Context.MODE_PRIVATE);

        return sharedPrefs;
    }

    @Override
    public String getStringPreference(Object storageObject, String key, String defaultValue) {
        SharedPreferences sharedPrefs = (SharedPreferences) storageObject;
        return sharedPrefs.getString(key, defaultValue);
    }

    @Override
    public void removePreference(Object storageObject, String key) {
        SharedPreferences sharedPrefs = (SharedPreferences) storageObject;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove(key);
        // apply() commits asynchronously, so the removal is visible to later reads at once but may
        // be written to disk later.
        editor.apply();
    }

    @Override
    public void setStringPreference(Object storageObject, String key, String value) {
        SharedPreferences sharedPrefs = (SharedPreferences) storageObject;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        // Asynchronous commit, as in removePreference.
        editor.apply();
    }
}
