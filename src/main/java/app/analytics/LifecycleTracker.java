/*
 * Receives activity and application callbacks, logs activity transitions, and queues LAUNCH,
 * ACTIVE and USAGE events for the analytics sender. Each activity callback logs the activity's
 * simple class name with an event text; resume also passes the activity to zgfkv.cgoof().
 * onLaunch, onActive and reportUsage set the shared foregroundEvents flag and call sendEvent.
 * sendEvent wraps the event in a SubmitTask on a single-thread executor, so events reach the
 * sender one at a time in the order they were queued. The configuration, memory and save-state
 * callbacks do nothing.
 */
package app.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;
import com.solmetro.gd.aqdzk.hsspw;
import com.solmetro.gd.himog.zgfkv;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LifecycleTracker implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    /**
     * sendEvent replaces this executor when it is null or terminated, so a fully terminated
     * executor does not stop later events.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Class tag = getClass();

    // Methods from the Activities tracking callbacks...
    @Override public void onActivityPaused(Activity activity) {
        logActivity(activity,"Activity Paused.");
    }

    @Override public void onActivityResumed(Activity activity) {
        logActivity(activity, "Activity Resumed.");
        zgfkv.cgoof().eahy(activity);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        logActivity(activity, "Activity Created.");
    }

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override public void onActivityStarted(Activity activity) {
        logActivity(activity,"Activity Started.");
    }

    @Override public void onActivityStopped(Activity activity) {
        logActivity(activity,"Activity Stopped.");
    }

    @Override public void onActivityDestroyed(Activity activity) {
        logActivity(activity,"Activity Destroyed.");
    }

    private void logActivity(Activity activity, String event) {
        hsspw.jcf(tag, String.format(Locale.getDefault(), "activity %s: %s", activity.getClass().getSimpleName(), event));
    }

    // Methods from the application tracking callbacks...
    public void reportUsage() {
        // foregroundEvents is cleared before USAGE is queued, and unregisterScreenReceiver() runs right after queueing, not after the
        // send finishes.
        final BlackberryAnalyticsCommon analytics = BlackberryAnalyticsCommon.INSTANCE;
        analytics.foregroundEvents = false;
        sendEvent("USAGE");
        analytics.unregisterScreenReceiver();
    }

    public void onActive() {
        // foregroundEvents is set before ACTIVE is queued, and registerScreenReceiver() runs once it is queued.
        final BlackberryAnalyticsCommon analytics = BlackberryAnalyticsCommon.INSTANCE;
        analytics.foregroundEvents = true;
        sendEvent("ACTIVE");
        analytics.registerScreenReceiver();
    }

    /**
     * Unlike onActive, onLaunch does not register the screen receiver.
     */
    public void onLaunch() {
        final BlackberryAnalyticsCommon analytics = BlackberryAnalyticsCommon.INSTANCE;
        analytics.foregroundEvents = true;
        sendEvent("LAUNCH");
    }

    // Methods from the OS tracking callbacks...
    @Override public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override public void onLowMemory() {

    }

    @Override public void onTrimMemory(int level) {

    }

    public void sendEvent(String eventType) {
        // When zgfkv.eahy() does not return true, the event is dropped without being queued, but
        // the caller's change to foregroundEvents still stands.
        if (true != com.solmetro.gd.uujqz.zgfkv.eahy()) { return; }

        if (executor == null || executor.isTerminated()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new SubmitTask(eventType));
    }
}
