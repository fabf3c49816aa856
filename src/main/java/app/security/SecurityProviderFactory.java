/*
 * Chooses the status source at runtime. If the analytics library class can be loaded, it returns
 * the analytics-backed provider. Otherwise it returns a shared source that is disabled, reports
 * NONE and has no details.
 */
package app.security;

import app.bis.security.model.RiskLevel;
import app.bis.security.model.RiskReport;
import launcher.util.LauncherLog;

public class SecurityProviderFactory {
    public static final SecurityStatusSource NO_OP_SOURCE = new SecurityStatusSource() {
        public boolean isEnabled() {
            return false;
        }

        public RiskLevel getThreatLevel2() {
            return RiskLevel.NONE;
        }

        public RiskReport getSecurityStatusDetails2() {
            return null;
        }
    };

    /**
     * Each call made while the library is present creates a new provider, and that provider also
     * registers in its static instance list.
     */
    public static SecurityStatusSource create() {
        // BIS support needs the Analytics library at runtime
        boolean exists = false;
        try {
            Class.forName("com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon");
            exists = true;
        } catch (ClassNotFoundException e) {
        }
        if (exists) {
            return new AnalyticsSecurityProvider();
        }
        LauncherLog.write(13, null, SecurityProviderFactory.class, "No Analytics library found. BIS features are disabled.", null);
        return NO_OP_SOURCE;
    }
}
