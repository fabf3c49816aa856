/*
 * Groups an empty marker interface with a listener for success, failure, start and stop.
 */
package com.garrobex.analytics.analyticsengine;

public interface AnalyticsCallbacks {

    interface EmptyMarker {}

    public interface EventListener {
        void onSuccess();
        void onFailed();
        void onStart();
        void onStop();
    }
}
