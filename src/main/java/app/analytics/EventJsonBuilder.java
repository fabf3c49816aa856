/*
 * Builds analytics event records and the values for single event fields. buildEvent fills a
 * JSONObject according to a type code and wraps it in a "historical" psj record. keysFor picks the
 * list of field keys for an event type, and valueFor supplies the value for each key. lockState
 * gives the state string used by both buildEvent and valueFor. pendingStart is read once:
 * valueFor("start") returns it and clears it, so a second read returns null until it is set again.
 */
package app.analytics;

import com.garrobex.analytics.analyticsengine.AnalyticsManager;
import com.solmetro.gd.vtaiu.psj;

import java.util.Arrays;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import platform.runtime.MenuHelper;

public class EventJsonBuilder {

    public static String pendingStart;
    /**
     * keysFor returns copies of these arrays, so editing a returned array leaves these lists
     * unchanged.
     */
    public static final String[] launchKeys = { "ts", "state", "telemetry" };
    public static final String[] activeKeys = { "ts", "state", "telemetry" };
    public static final String[] usageKeys  = { "end", "start", "state", "telemetry" };
    public static final String[] crashKeys  = { "ts" };
    public static final String[] defaultKeys = { "ts", "logEvent", "state", "telemetry" };

    // Builds the historical JSON record for a feature or custom event.
    public static psj buildEvent(String type, String reason, String extra, Long eventTS, Long startTS) {
        com.solmetro.gd.aqdzk.psj.tdoao(EventJsonBuilder .class, "Get Feature Event Json Record.");
        JSONObject params = new JSONObject();

        try {
            String state = lockState();

            // Only FI, FA and AE add fields; any other type still yields a historical record with
            // empty params. A null type throws NullPointerException, which the JSONException catch
            // does not handle. For FI, startTS 1000 and eventTS 5000 give start "1000" and end
            // "5000".
            switch (type) {
                case "FI": // Feature Inactive
                    params.put("label", reason);
                    params.put("scope", "FEATURE");
                    params.put("state", state);
                    if (startTS != null) {
                        params.put("start", Long.toString(startTS));
                    }
                    params.put("end", Long.toString(eventTS));
                    break;
                case "FA": // Feature Active
                    params.put("name", reason);
                    params.put("scope", "FEATURE");
                    params.put("state", state);
                    params.put("ts", Long.toString(eventTS));
                    break;
                // AE stores extra as the name and reason as the value.
                case "AE":
                    params.put("name", extra);
                    params.put("val", reason);
                    params.put("scope", "CUSTOM");
                    params.put("state", state);
                    params.put("ts", Long.toString(eventTS));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new psj("historical", params);
    }

    public static String lockState() {
        // UNLOCKED wins whenever the container is authorized. Otherwise the manager's blocked flag
        // chooses between BLOCKED and LOCKED.
        return com.solmetro.utils.Application.isAuthorized() ? "UNLOCKED" :
                ((AnalyticsManager) MenuHelper.engine).blockedByLock ? "BLOCKED" : "LOCKED";
    }

    public static String valueFor(String key) {
        switch (key) {
            case "ts": case "end":
                return Long.toString(System.currentTimeMillis());
            case "tz":
                return TimeZone.getDefault().getID();
            case "start":
                String tmpStart = pendingStart;
                pendingStart = null;
                return tmpStart;
            case "state":
                return lockState();
            default:
                return null;
        }
    }

    /**
     * Type matching ignores case, so "usage" and "USAGE" both return the four usage keys. Any
     * other non-null type gets the default keys, and null gets null.
     */
    public static String[] keysFor(String type){
        if (type != null){
            if (type.equalsIgnoreCase("LAUNCH")) {
                return Arrays.copyOf(launchKeys, launchKeys.length);
            } else if (type.equalsIgnoreCase("ACTIVE")) {
                return Arrays.copyOf(activeKeys, activeKeys.length);
            } else if (type.equalsIgnoreCase("USAGE")) {
                return Arrays.copyOf(usageKeys, usageKeys.length);
            } else if (type.equalsIgnoreCase("CRASH")) {
                return Arrays.copyOf(crashKeys, crashKeys.length);
            }
            return Arrays.copyOf(defaultKeys, defaultKeys.length);
        }

        return null;
    }
}
