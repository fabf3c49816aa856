package app.analytics;

import com.garrobex.analytics.analyticsengine.xkj;

/**
 * Calls xkj.t when the manager's flag is set and its value is still blank.
 */

public class StateRefreshTask implements Runnable {

    public final xkj engine;

    public StateRefreshTask(xkj manager) {
        engine = manager;
    }

    @Override
    public void run() {
        try {
            if (engine.v) {
                String token = engine.f;
                // Blank means null, empty or only whitespace.
                if (token == null || token.trim().length() == 0) {
                    xkj.t(engine);
                }
            }
        } catch (Exception s) {
            // Any exception is printed and swallowed, so none leaves run().
            s.printStackTrace();
        }
    }
}
