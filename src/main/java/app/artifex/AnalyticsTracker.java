/*
 * Records adoption and feature-state analytics events through the analytics engine and turns each
 * response into a boolean. Every recording call runs inside a lock on the AnalyticsHolder class,
 * so concurrent callers reach the engine one at a time. Each result then passes through
 * checkResponse. Adoption events carry a version string, which is "1" unless the caller supplies
 * one. Active and inactive events go out as security events that carry only the feature name.
 */
package app.artifex;

import app.analytics.AnalyticsHolder;
import app.analytics.EventType;
import app.gcs2.AppLog;

import com.garrobex.analytics.analyticsengine.AnalyticsResponse;
import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;

public class AnalyticsTracker {

    /**
     * Returns true only for RECORD_SUCCESS. Any other response is logged at verbose level with its
     * name and the feature, then reported as false.
     */
    public static boolean checkResponse(AnalyticsResponse analyticsResponse, String feature) {
        if (analyticsResponse != AnalyticsResponse.RECORD_SUCCESS) {
            AppLog.logVerboseFormat(AnalyticsTracker.class, "Analytics", analyticsResponse.toString() + " Feature: %s", feature);
            return false;
        }

        return true;
    }

    public static boolean recordAdoption(String feature) {
        EventType eventType = EventType.ADOPTION_EVENT;
        AnalyticsHolder analyticsHolder = AnalyticsHolder.INSTANCE;
        AnalyticsResponse analyticsResponse;
        // Locks the same monitor as the other recorders here, so their engine calls never overlap.
        synchronized (AnalyticsHolder.class) {
            analyticsResponse = BlackberryAnalyticsCommon.recordAdoptionEvent(
                    eventType, "1", feature
            );
        }
        return checkResponse(analyticsResponse, feature);
    }

    /** An adoption event for the feature and the value chosen in it. */
    public static boolean recordEvent(String feature, String value) {
        // Folds the value into the feature name, so ("Theme", "Dark") is recorded as "Theme: Dark"
        // with version "1".
        return recordAdoption(feature + ": " + value);
    }

    /**
     * Works like recordAdoption but puts a caller-supplied version in place of "1".
     */
    public static boolean recordAdoptionWithVersion(String feature, String version) {
        EventType eventType = EventType.ADOPTION_EVENT;
        AnalyticsHolder analyticsHolder = AnalyticsHolder.INSTANCE;
        AnalyticsResponse analyticsResponse;
        synchronized (AnalyticsHolder.class) {
            analyticsResponse = BlackberryAnalyticsCommon.recordAdoptionEvent(
                    eventType, version, feature
            );
        }
        return checkResponse(analyticsResponse, feature);
    }

    /**
     * Sent as a security event rather than an adoption event, so no version is attached.
     */
    public static boolean recordFeatureActive(String feature) {
        EventType eventType = EventType.FEATURE_ACTIVE;
        AnalyticsHolder analyticsHolder = AnalyticsHolder.INSTANCE;
        AnalyticsResponse analyticsResponse;
        synchronized (AnalyticsHolder.class) {
            analyticsResponse = BlackberryAnalyticsCommon.recordSecurityEvent(
                    eventType, feature
            );
        }
        return checkResponse(analyticsResponse, feature);
    }

    /**
     * Mirrors recordFeatureActive with FEATURE_INACTIVE as the event type.
     */
    public static boolean recordFeatureInactive(String feature) {
        EventType eventType = EventType.FEATURE_INACTIVE;
        AnalyticsHolder analyticsHolder = AnalyticsHolder.INSTANCE;
        AnalyticsResponse analyticsResponse;
        synchronized (AnalyticsHolder.class) {
            analyticsResponse = BlackberryAnalyticsCommon.recordSecurityEvent(
                    eventType, feature
            );
        }
        return checkResponse(analyticsResponse, feature);
    }
}
