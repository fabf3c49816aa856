/*
 * Wraps a SharedPreferences held in an atomic reference; both methods dereference it directly, so
 * it has to be set before either is called.
 */
package app.gcs2;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicReference;

public class PrefsStore {
    public final AtomicReference<SharedPreferences> preferences = new AtomicReference<>();

    public PrefsStore() {
    }

    public boolean getBoolean(String key) {
        return this.preferences.get().getBoolean(key, false);
    }

    @SuppressLint({"ApplySharedPref"})
    public void removePreference(String preferenceName) {
        // commit writes to storage synchronously on the calling thread.
        this.preferences.get().edit().remove(preferenceName).commit();
    }
}
