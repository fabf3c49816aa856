/*
 * Records a crash timestamp in pre-unlock storage, then hands the uncaught exception on to the
 * earlier default handler. The timestamp is stored only when zgfkv.eahy() returns true and
 * zgfkv.jcf("crashArray") returns false: the current time in milliseconds is appended as a string
 * to storage.crashArray, the array is trimmed, and it is saved asynchronously. After that, the
 * handler clears the analytics foreground and crash flags, reinstalls
 * analytics.defaultCrashHandler, unregisters the shared instance's screen and timezone receivers,
 * and forwards the thread and throwable.
 */
package app.analytics;

import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;
import com.garrobex.analytics.analyticsengine.SIS.BISPreUnlockStorage.BISPreUnlockStorageManager;
import com.solmetro.gd.aqdzk.psj;
import com.solmetro.gd.uujqz.zgfkv;

import java.util.Objects;

import org.json.JSONArray;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public final BlackberryAnalyticsCommon analytics;

    public CrashHandler(BlackberryAnalyticsCommon source) { this.analytics = source; }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        if (true == zgfkv.eahy()) {
            Long eventTS = System.currentTimeMillis();
            BISPreUnlockStorageManager storage = AppUtils.storageManager;
            String timestamp = Long.toString(eventTS);
            // If AppUtils.storageManager was never set, this throws NullPointerException out of
            // the handler, and none of the later steps run.
            Objects.requireNonNull(storage);
            if (!zgfkv.jcf("crashArray")) {
                JSONArray crashes = storage.crashArray;
                if (crashes != null) {
                    // With five timestamps already stored, this put makes six, so the entry at
                    // index 0 is removed and five remain.
                    crashes.put(timestamp);
                    // Drop the oldest entry once more than five are stored.
                    if (crashes.length() > 5) {
                        crashes.remove(0);
                    }
                    // The trimmed array goes back under "crashArray" before saveAsync(toJsonString()) runs.
                    storage.storage.put("crashArray", crashes);
                    storage.saveAsync(storage.toJsonString());
                }
            }
        }

        analytics.foregroundEvents = false;
        analytics.crashRegistered = false;
        // Restore the previous default crash handler.
        Thread.setDefaultUncaughtExceptionHandler(analytics.defaultCrashHandler);
        if (analytics.crashRegistered) {
            psj.tdoao(BlackberryAnalyticsCommon.LOG_TAG, "Unregister for Crash Events.");
        }
        // unregisterScreenReceiver() and unregisterTimezoneReceiver() run before the previous handler is called, so they finish first.
        BlackberryAnalyticsCommon common = BlackberryAnalyticsCommon.INSTANCE;
        common.unregisterScreenReceiver();
        common.unregisterTimezoneReceiver();
        common.defaultCrashHandler.uncaughtException(t, e);
    }
}
