/*
 * Runs the manager's push-channel timeout handling when it is due. A token made only of spaces
 * trims to length 0 and counts as blank. Any exception, including a NullPointerException from a
 * null manager, is printed and not rethrown.
 */
package app.analytics;

import com.garrobex.analytics.analyticsengine.AnalyticsManager;

/**
 * Calls AnalyticsManager.handlePushChannelTimeout when the manager's flag is set and its value is still blank.
 */

public class StateRefreshTask implements Runnable {

    public final AnalyticsManager engine;

    public StateRefreshTask(AnalyticsManager manager) {
        engine = manager;
    }

    @Override
    public void run() {
        try {
            if (engine.tokenTimeoutPending) {
                String token = engine.pushToken;
                if (token == null || token.trim().length() == 0) {
                    AnalyticsManager.handlePushChannelTimeout(engine);
                }
            }
        } catch (Exception s) {
            s.printStackTrace();
        }
    }
}
