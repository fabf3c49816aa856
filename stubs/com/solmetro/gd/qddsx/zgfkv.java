// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.qddsx;

import com.garrobex.analytics.analyticsengine.AnalyticsResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The analytics event sender and its back end in one: the events it takes are kept here, in order. */
public class zgfkv {
    public interface efljv {
        void ugpnv();
    }

    public final List<String> events = new CopyOnWriteArrayList<>();

    public void eahy() {
    }

    public void eahy(String event) {
        events.add(event);
    }

    public AnalyticsResponse eahy(String event, String value, String detail) {
        events.add(event + " " + value + " " + detail);
        return AnalyticsResponse.RECORD_SUCCESS;
    }
}
