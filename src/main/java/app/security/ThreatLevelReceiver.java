/*
 * Handles threat-level broadcasts: records the arrival time for the details report, extracts the
 * level when present and hands it to AnalyticsSecurityProvider.notifyListeners.
 */
package app.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.bis.security.model.RiskLevel;
import launcher.util.LauncherLog;

import java.util.Date;

public final class ThreatLevelReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        RiskLevel parsed = null;
        LauncherLog.logInfoTagged("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "Received security update notification");
        // Stamped for every broadcast, even one with another action or no level.
        AnalyticsSecurityProvider.sLatestUpdateDate = new Date();
        String action = intent.getAction();
        // The level is parsed only when the action matches, the extra exists, and both the bundle
        // and its string are non-null. In any other case null is passed on, and notifyListeners
        // then asks the library directly.
        if (action != null && action.equals("com.garrobex.analytics.THREAT_STATE_CHANGE") && intent.hasExtra("com.garrobex.analytics.BIS.THREAT_LEVEL_EXTRA")) {
            Bundle bundle = intent.getBundleExtra("com.garrobex.analytics.BIS.THREAT_LEVEL_EXTRA");
            if (bundle != null) {
                String levelVal = bundle.getString("com.garrobex.analytics.BIS.THREAT_LEVEL");
                LauncherLog.logInfoTagged("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "Threat level received:" + levelVal);
                if (levelVal != null) {
                    parsed = RiskLevel.parse(levelVal);
                }
            }
        }
        AnalyticsSecurityProvider.notifyListeners(parsed);
    }
}
