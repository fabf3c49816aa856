/*
 * Singleton bridge to a native threat engine. Construction finds the method marked with
 * MethodMarker by reflection and hands its name to the native layer, which can then call it to
 * announce threat state changes as a local broadcast. Queries for the overall level, one threat or
 * all active threats go through native calls. Each query returns a neutral result (Low or null)
 * when the SDK reports a wipe or the native call throws. While registration fails, getInstance
 * returns null and retries on its next call.
 */
package com.garrobex.security.threat;

import android.content.Intent;

import com.solmetro.gd.GDLocalBroadcastManager;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.utils.GDSDKState;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.Vector;

public class ThreatStatus {
    // Marks the method whose name is handed to the native layer as the threat state callback.
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface MethodMarker {}

    public static final String ACTION_THREAT_STATE_NOTIFICATION = "BBDThreatStatusNotification";

    private ThreatStatus() {
        // Getting the declared methods keeps private ones, so the private callback is found. If
        // several methods carried the marker, the last one scanned would win.
        final Method[] methods = ThreatStatus.class.getDeclaredMethods();

        Method jniMethod = null;

        for (Method method : methods) {
            if (null != method.getAnnotation(MethodMarker.class)) {
                jniMethod = method;
            }
        }

        assert jniMethod != null;

        try {
            // A null jniMethod also fails here, inside the try, so it ends in the same
            // ExceptionInInitializerError.
            nI(jniMethod.getName());
        } catch (final Throwable ex) {
            // This logs the frame where the throwable arose. It then turns any failure into
            // ExceptionInInitializerError, which getInstance absorbs.
            final String methodName = ex.getStackTrace()[0].getMethodName();
            GDLog.DBGPRINTF(12, ((LOG_TAG + methodName) + ":") + ex);
            throw new ExceptionInInitializerError();
        }
    }

    @MethodMarker
    private void notifyThreatStateChanged(ThreatType type) {
        GDLog.DBGPRINTF(14, LOG_TAG, ("Threat state has been changed to " + type.name()) + "\n");

        // Receivers filter on ACTION_THREAT_STATE_NOTIFICATION and read the ThreatType from the
        // "type" extra.
        Intent intent = new Intent(ACTION_THREAT_STATE_NOTIFICATION);
        intent.putExtra("type", type);
        GDLocalBroadcastManager.getInstance().sendBroadcast(intent);
    }

    /**
     * Synchronized so only one construction runs at a time. A failed construction leaves instance
     * null, so callers must handle null and a later call tries again.
     */
    public static synchronized ThreatStatus getInstance() {
        if (null == instance) {
            try {
                instance = new ThreatStatus();
            } catch (ExceptionInInitializerError ex) {
                instance = null;
            }
        }

        return instance;
    }

    /**
     * A wiped SDK or a throwing native call both report Low, so callers cannot tell these cases
     * from a real low level.
     */
    public ThreatLevel getOverallThreatLevel() {
        if (GDSDKState.getInstance().isWiped()) {
            return ThreatLevel.Low;
        }
        try {
            return nO();
        } catch (final Throwable ex) {
            final String methodName = ex.getStackTrace()[0].getMethodName();
            GDLog.DBGPRINTF(12, ((LOG_TAG + methodName) + ":") + ex);
            return ThreatLevel.Low;
        }
    }

    public Threat getThreat(final ThreatType type) {
        if (GDSDKState.getInstance().isWiped()) {
            return null;
        }
        boolean isThreatActive;
        try {
            isThreatActive = nP(type);
        } catch (final Throwable ex) {
            final String methodName = ex.getStackTrace()[0].getMethodName();
            GDLog.DBGPRINTF(12, ((LOG_TAG + methodName) + ":") + ex);
            return null;
        }
        // Only an active type goes on to the ordinal switch below. Inactive, wiped and failing
        // lookups all return null.
        if (!isThreatActive) {
            return null;
        }

        // Ordinals 4 and 5, and any past 10, fall to default and yield this null even when the
        // native side reports them active.
        Threat threat = null;
        // Ordinals of ThreatType
        switch (type.ordinal()) {
        case 0:
            return new ThreatAppMalware();

        case 1:
            return new ThreatAppSideload();

        case 2:
            return new ThreatDeviceSecurity();

        case 3:
            return new ThreatDeviceSoftware();

        case 6:
            return new ThreatGeoZone();

        case 7:
            return new ThreatIdentity();

        case 8:
            return new ThreatApplicationSecurity();

        case 9:
            return new ThreatNetworkSecurity();

        case 10:
            return new ThreatWiFiSecurity();

        default:
            return threat;
        }
    }

    /**
     * Returns null when wiped. Otherwise it returns a possibly empty vector with one base Threat
     * per type that getThreat(type) resolves, so types without a subclass case are never included.
     */
    public Vector<Threat> getThreat() {
        Vector<Threat> activeThreats = new Vector<Threat>();
        if (GDSDKState.getInstance().isWiped()) {
            return null;
        }
        final ThreatType[] types = ThreatType.values();
        for (int i = 0; i < types.length; i++) {
            final ThreatType type = types[i];
            if (null != getThreat(type)) {
                Threat threat = new Threat(type);
                activeThreats.add(threat);
            }
        }
        return activeThreats;
    }

    /**
     * Takes the name of the callback method that the native side will invoke.
     */
    private native boolean nI(String methodName);

    private native ThreatLevel nO();

    private native boolean nP(ThreatType type);

    private static final String LOG_TAG = "threat.ThreatStatus";

    private static ThreatStatus instance;
}
