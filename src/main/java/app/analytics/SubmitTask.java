/*
 * Holds the shared instance's lock while sending, so a send never overlaps other code synchronized
 * on that instance. A null sender makes the run do nothing.
 */
package app.analytics;

import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;
import com.solmetro.gd.qddsx.zgfkv;

/**
 * Hands one event type to the analytics event sender.
 */
public class SubmitTask implements Runnable {

    public final String eventType;

    public SubmitTask(String eventType) {
        this.eventType = eventType;
    }

    @Override
    public void run() {
        BlackberryAnalyticsCommon analytics = BlackberryAnalyticsCommon.INSTANCE;
        synchronized (analytics) {
            zgfkv sender = analytics.eventSender;
            if (sender != null) {
                sender.eahy(eventType);
            }
        }
    }
}
