/*
 * Logs a warning through Logger that adds the analytics manager's EEco id to the given message,
 * marked as a security team temporary exception.
 */
package com.solmetro.gd.analytics;

import com.garrobex.analytics.analyticsengine.AnalyticsManager;
import com.solmetro.gd.logging.Logger;
import b.b.b.a.StringUtil;

public class SecurityExceptionLogger {
    public void log(Object logger, String message) {
        String gdOid = AnalyticsManager.instance.getEEcoId();
        Logger.warn(logger, StringUtil.builder(message)
            .append(String.format(", [Security team temporary exception : %s]", gdOid)).toString());
    }
}
