/*
 * Lazily opens the SharedPreferences file named after the ADAL cache, through the static
 * appContext, which must be set before the first getPrefs call.
 */
package adal.ui;

import android.content.SharedPreferences;

import com.solmetro.utils.Application;

import java.util.concurrent.atomic.AtomicReference;

public class AdalPrefs {
    public static Application appContext;
    public static final AtomicReference<SharedPreferences> prefsCache = new AtomicReference<>();

    public static SharedPreferences getPrefs() {
        AtomicReference<SharedPreferences> atomicReference = prefsCache;
        SharedPreferences sharedPreferences = atomicReference.get();
        if (sharedPreferences == null) {
            // If two threads race here, compareAndSet keeps the first stored instance and both
            // return that one.
            atomicReference.compareAndSet(null, appContext.getSharedPreferences("com.microsoft.aad.adal.cache", 0));
            sharedPreferences = atomicReference.get();
        }
        return sharedPreferences;
    }

}
