/*
 * Holds a process-wide authorization flag together with the application context it depends on.
 * setAuthorized changes the flag atomically and, only on a real change, posts the new value on the
 * event bus. The switch to authorized also requests entitlements, registers the threat state
 * receiver the first time, and logs version details. The context field must be assigned before
 * getContext or setAuthorized is called.
 */
package app.launcher;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import policy.EntitlementManager;
import app.security.AnalyticsSecurityProvider;
import app.security.ThreatLevelReceiver;
import launcher.util.EventBus;
import launcher.util.LauncherLog;

import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;
import com.solmetro.gd.icc.GDServiceClientListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Manages authorizing state.
 *
 */
public class AuthorizationManager {

    /**
     * Shared instance slot; whichever instance getInstance stores first is the one handed out
     * afterwards.
     */
    public static AtomicReference<AuthorizationManager> INSTANCE = new AtomicReference<AuthorizationManager>();
    public Context context;
    public AtomicReference<Boolean> authorized;
    public interface Listener {
        interface Callback {
        }
    }
    public class NotInitializedException extends RuntimeException {
        @Override
        public String getMessage() {
            return "HostingApp not initialized yet. Please use HostingApp.getInstance().initialize(Application)";
        }
    }
    public static AuthorizationManager getInstance() {
        // A new manager is built on every call, but compareAndSet stores it only while the slot is
        // empty, so callers get the already stored instance back.
        INSTANCE.compareAndSet(null, new AuthorizationManager());
        return INSTANCE.get();
    }
    /**
     * Starts unauthorized and with no listener; the handler is bound to the main looper, so work
     * posted to it runs on the UI thread.
     */
    public AuthorizationManager() {
        code = 101;
        authorized = new AtomicReference<Boolean>(Boolean.FALSE);
        listener = null;
        handler = new Handler(Looper.getMainLooper());
    }
    /**
     * Throws NotInitializedException instead of returning null while context is unassigned.
     */
    public Context getContext() {
        if (context == null) {
            throw new NotInitializedException();
        }
        return context;
    }
    public boolean isAuthorized() {
        return authorized.get();
    }
    /**
     * Calling with the value already held does nothing beyond the trace log: no entitlement
     * request and no event.
     */
    public void setAuthorized(boolean isAuthorized) {
        LauncherLog.traceMessage(AuthorizationManager.class, "setAuthorized");
        if (context == null) {
            throw new NotInitializedException();
        }
        // only acts when the state actually changes
        if (authorized.compareAndSet(!isAuthorized, isAuthorized)) {
            // The compareAndSet above matches by reference, which works because autoboxed booleans
            // are always the shared Boolean.TRUE and Boolean.FALSE objects; only a false-to-true
            // change enters this branch.
            if (isAuthorized) {
                EntitlementManager.EntitlementManagerHolder.INSTANCE.requestEntitlements();
                List<WeakReference<AnalyticsSecurityProvider>> listeners = AnalyticsSecurityProvider.instances;
                LauncherLog.logInfoTagged("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "onAuthorized");
                // register the threat state receiver only once
                if (!AnalyticsSecurityProvider.sisEnabled) {
                    // The static flag is set before registering, so later authorizations in the
                    // same process skip registration even after the flag was turned off and on
                    // again.
                    AnalyticsSecurityProvider.sisEnabled = true;
                    LauncherLog.logInfoTagged("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "Registering broadcast receiver..");
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.garrobex.analytics.THREAT_STATE_CHANGE");
                    ThreatLevelReceiver receiver = new ThreatLevelReceiver();
                    BlackberryAnalyticsCommon lock = BlackberryAnalyticsCommon.INSTANCE;
                    synchronized (BlackberryAnalyticsCommon.class) {
                        BlackberryAnalyticsCommon.registerBisReceiver(receiver, filter);
                    }
                    // Listeners get the current threat level at once rather than waiting for the
                    // first broadcast.
                    AnalyticsSecurityProvider.notifyListeners(AnalyticsSecurityProvider.fetchThreatLevel());
                }
                LauncherLog.logInfo(AuthorizationManager.class, "LAUNCHER VERSION 3.2.0.204");
                int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
                LauncherLog.logInfoTagged(AuthorizationManager.class, "LAUNCHER_LIB", "Target Sdk Version:" + targetSdkVersion);
                int sdkVersion = Build.VERSION.SDK_INT;
                LauncherLog.logInfoTagged(AuthorizationManager.class, "LAUNCHER_LIB", "Mobile Sdk Version:" + sdkVersion);
            }
            // Posted for both transitions, carrying the new value.
            EventBus.post(isAuthorized, "gd_authorized_state_changed");
        }
    }
    public GDServiceClientListener listener;
    /**
     * Builds the listener lazily on the first call and returns the same one afterwards; each
     * callback body is empty.
     */
    public GDServiceClientListener getListener() {
        if (listener == null) {
            listener = new GDServiceClientListener() {
                @Override
                public void onReceiveMessage(String application, Object params, String[] attachments, String requestID) {

                }

                @Override
                public void onMessageSent(String application, String requestID, String[] attachments) {
                }

                @Override
                public void onReceivingAttachments(String application, int numberOfAttachments, String requestID) {
                }

                @Override
                public void onReceivingAttachmentFile(String application, String path, long size, String requestID) {
                }

            };
        }
        return listener;
    }
    public Handler handler;
    public int code;

}
