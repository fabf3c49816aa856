/*
 * Security status source backed by the analytics library, and each library call is made while
 * holding that library's class lock. Every instance registers itself in a static list of weak
 * references. The static notifyListeners, called from the broadcast receiver, uses that list to
 * fan a new risk level out to the listeners of each live, enabled instance.
 * getSecurityStatusDetails2 builds a report from the library's threat details, stamped with the
 * time of the last broadcast.
 */
package app.security;

import app.bis.security.model.RiskLevel;
import app.bis.security.model.RiskReport;
import launcher.util.LauncherLog;

import com.garrobex.analytics.analyticsengine.BlackberryAnalyticsCommon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class AnalyticsSecurityProvider extends SecurityStatusSource {
    /**
     * Weak references let providers be collected; cleared entries are pruned in notifyListeners,
     * not here.
     */
    public static final List<WeakReference<AnalyticsSecurityProvider>> instances = new LinkedList<>();
    /**
     * Written by ThreatLevelReceiver on each broadcast; null until the first one arrives.
     */
    public static Date sLatestUpdateDate;
    public static boolean sisEnabled;
    /**
     * Only categories in this list are read from the threat details. The constructor adds
     * BEHAVIORAL and GEOZONE, so IP_ADDRESS and BIOMETRIC are ignored unless added.
     */
    public List<RiskCategory> riskCategories = new ArrayList<>();

    /**
     * Maps a key in the threat details JSON to a report weight and a detail key; GEOZONE has
     * weight 0 and the rest have 1.
     */
    public enum RiskCategory {
        GEOZONE("geozoneRiskLevel", 0, "geozone_location"),
        BEHAVIORAL("behavioralRiskLevel", 1, "identity_behavioral"),
        IP_ADDRESS("ipAddressRiskLevel", 1, "identity_ip_address"),
        BIOMETRIC("biometricUsageRiskLevel", 1, "identity_biometric_patterns");

        private final String jsonKey;
        private final String detailKey;

        private int weight;

        RiskCategory(String jsonKey, int weight, String detailKey) {
            this.jsonKey = jsonKey;
            this.weight = weight;
            this.detailKey = detailKey;
        }

        public String getJsonKey() {
            return jsonKey;
        }

        public String getDetailKey() {
            return detailKey;
        }

        public int getWeight() {
            return weight;
        }
    }

    public AnalyticsSecurityProvider() {
        instances.add(new WeakReference<>(this));
        riskCategories.add(RiskCategory.BEHAVIORAL);
        riskCategories.add(RiskCategory.GEOZONE);
    }

    public static void notifyListeners(RiskLevel status) {

        // Uses an explicit iterator so cleared references can be removed while the list is walked.
        Iterator<WeakReference<AnalyticsSecurityProvider>> iterator = instances.iterator();
        while (iterator.hasNext()) {
            AnalyticsSecurityProvider instance = iterator.next().get();
            if (instance == null) {
                iterator.remove();
                continue;
            }
            if(!instance.isEnabled()) {
                continue;
            }
            RiskLevel actualStatus = status;
            // A null status means the broadcast carried no usable level, so the library is queried
            // instead, once per enabled instance.
            if (actualStatus == null) {
                LauncherLog.logWarningTagged(instance, "LAUNCHER_LIB LBIS", "There is no new security status received from broadcast. Using getThreatLevel() ..");
                actualStatus = fetchThreatLevel();
            }
            for (StatusListener listener : instance.listeners) {
                listener.onStatusChanged(actualStatus);
            }
        }
    }

    /**
     * Reads the level under the library class lock, logs the raw string, then parses it.
     */
    public static RiskLevel fetchThreatLevel() {
        String levelVal = null;
        BlackberryAnalyticsCommon holder = BlackberryAnalyticsCommon.INSTANCE;
        synchronized (BlackberryAnalyticsCommon.class) {
            levelVal = BlackberryAnalyticsCommon.getThreatLevel();
        }
        LauncherLog.logInfoTagged("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "Threat level:" + levelVal);
        return RiskLevel.parse(levelVal);
    }

    @Override
    public boolean isEnabled() {
        // Queried from the library and logged on every call; notifyListeners calls it for each
        // instance on every broadcast.
        boolean enabled;
        BlackberryAnalyticsCommon holder = BlackberryAnalyticsCommon.INSTANCE;
        synchronized (BlackberryAnalyticsCommon.class) {
            enabled = BlackberryAnalyticsCommon.isSisEnabled();
        }
        LauncherLog.logInfoTagged(this, "LAUNCHER_LIB LBIS", "SIS enabled:" + enabled);
        return enabled;
    }

    @Override
    public RiskLevel getThreatLevel2() {
        return fetchThreatLevel();
    }

    @Override
    public RiskReport getSecurityStatusDetails2() {
        // Falls back to the current time, with a warning, when no broadcast has arrived yet.
        Date updateDate = sLatestUpdateDate;
        if (updateDate == null) {
            LauncherLog.logWarningTagged("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", "getSecurityStatusDetails() called when sLatestUpdateDate = null");
            updateDate = new Date();
        }
        RiskReport details = new RiskReport(updateDate, null);
        JSONObject res = null;
        BlackberryAnalyticsCommon holder = BlackberryAnalyticsCommon.INSTANCE;
        synchronized (BlackberryAnalyticsCommon.class) {
            res = BlackberryAnalyticsCommon.getThreatDetails();
        }
        // With no details, the report carries only the date.
        if (res == null) {
            return details;
        }
        LauncherLog.logInfoTagged("BisLibraryApiAdapter", "LAUNCHER_LIB LBIS", new StringBuilder("details:").append(res.toString()).toString());
        for (RiskCategory category : riskCategories) {
            // Keys missing from the JSON are skipped. For example, if only behavioralRiskLevel is
            // present, its parsed level is stored under weight 1 and added as an item with key
            // identity_behavioral, while GEOZONE adds nothing.
            if (res.has(category.getJsonKey())) {
                RiskLevel level = RiskLevel.parse(res.optString(category.getJsonKey()));
                details.putLevel(category.getWeight(), level);
                details.addItem(category.getWeight(), category.getDetailKey(), level);
            }
        }
        return details;
    }
}
