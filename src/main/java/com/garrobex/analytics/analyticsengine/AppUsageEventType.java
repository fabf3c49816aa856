/*
 * Lists two kinds of app usage event, CONTINUOUS_AUTH and APP_INTELLIGENCE.
 */
package com.garrobex.analytics.analyticsengine;

public enum AppUsageEventType {
    CONTINUOUS_AUTH,
    APP_INTELLIGENCE;
}
