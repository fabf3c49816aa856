package app.analytics;

import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;

public class AnalyticsHolder {
    public static final AnalyticsHolder INSTANCE = new AnalyticsHolder();

    /**
     * Reads BlackberryAnalyticsCommon.INSTANCE once, when this class initializes, so later changes to INSTANCE
     * are not seen here.
     */
    public final BlackberryAnalyticsCommon analytics = BlackberryAnalyticsCommon.INSTANCE;
}
