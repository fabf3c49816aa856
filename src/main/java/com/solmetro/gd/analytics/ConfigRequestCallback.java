/*
 * Passes request outcomes to the shared GNP token handler. Each response forwards its token state
 * unless an enterprise id is already activated. When every request has completed, the handler is
 * always set to false, which releases the token as the log message states.
 */
package com.solmetro.gd.analytics;

import com.garrobex.analytics.analyticsengine.AnalyticsManager;
import com.solmetro.gd.core.Persistence;
import com.solmetro.gd.core.TaskExecutor;
import com.solmetro.gd.logging.Logger;
import com.solmetro.gd.network.RequestHandler;

public class ConfigRequestCallback extends RequestCallback {
    private final Class callerClass = ConfigRequestCallback.class;
    private GnpTokenHandler tokenHandler;

    public ConfigRequestCallback(RequestHandler handler, TaskExecutor executor, Persistence persistence) {
        super(handler, executor, persistence);
        // The handler is read from the AnalyticsManager singleton, so every instance holds the
        // listener that existed when it was constructed.
        tokenHandler = AnalyticsManager.instance.pushTokenListener;
    }

    @Override
    public void onResponse(Response response) {
        if (!AnalyticsManager.instance.enterpriseIdActivated) {
            tokenHandler.updateTokenState(response.getTokenState());
        }
    }

    @Override
    public void onComplete() {
        Logger.info(callerClass, "All GET CONFIG/POST HISTORICAL requests completed, try to release GNP Token, if applicable");
        tokenHandler.updateTokenState(false);
    }
}
