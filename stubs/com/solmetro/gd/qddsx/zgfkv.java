// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.qddsx;

import com.garrobex.analytics.analyticsengine.AnalyticsResponse;

/** The analytics event sender: there is no analytics back end here, so events are taken and dropped. */
public class zgfkv {
    public interface efljv {
        void ugpnv();
    }

    public void eahy() {
    }

    public void eahy(String event) {
    }

    public AnalyticsResponse eahy(String event, String value, String detail) {
        return AnalyticsResponse.RECORD_SUCCESS;
    }
}
