/*
 * Maps risk findings to Android resources. messageKeys gives the string to show for each message
 * key and level, and getColorRes and getIconRes give the color and icon for a level. The view
 * holders read all three when they bind rows.
 */
package app.bis.security.ui;

import app.bis.security.model.RiskLevel;

import com.solmetro.launcher.R;

import java.util.HashMap;
import java.util.Map;

public class RiskMessages {

    /**
     * Filled once in the static block with four keys. Each key covers only CRITICAL, HIGH, MEDIUM
     * and LOW, so a lookup for NONE or UNKNOWN, or for any other key, returns null.
     */
    public static Map<String, Map<RiskLevel, Integer>> messageKeys = new HashMap<>();

    static {

        // Geolocation
        Map<RiskLevel, Integer> geolocation = new HashMap<>();
        messageKeys.put("geozone_location", geolocation);
        geolocation.put(RiskLevel.CRITICAL, R.string.bis_security_geozone_location_message_critical);
        geolocation.put(RiskLevel.HIGH, R.string.bis_security_geozone_location_message_high);
        geolocation.put(RiskLevel.MEDIUM, R.string.bis_security_geozone_location_message_medium);
        geolocation.put(RiskLevel.LOW, R.string.bis_security_geozone_location_message_low);

        // Identity 1
        Map<RiskLevel, Integer> identity1 = new HashMap<>();
        messageKeys.put("identity_behavioral", identity1);
        identity1.put(RiskLevel.CRITICAL, R.string.bis_security_identity_behavioral_message_critical);
        identity1.put(RiskLevel.HIGH, R.string.bis_security_identity_behavioral_message_high);
        identity1.put(RiskLevel.MEDIUM, R.string.bis_security_identity_behavioral_message_medium);
        identity1.put(RiskLevel.LOW, R.string.bis_security_identity_behavioral_message_low);

        // Identity 2
        Map<RiskLevel, Integer> identity2 = new HashMap<>();
        messageKeys.put("identity_ip_address", identity2);
        // For this key and the next, CRITICAL, HIGH and MEDIUM share one message and only LOW has
        // its own.
        identity2.put(RiskLevel.CRITICAL, R.string.bis_security_identity_ip_address_message_non_low);
        identity2.put(RiskLevel.HIGH, R.string.bis_security_identity_ip_address_message_non_low);
        identity2.put(RiskLevel.MEDIUM, R.string.bis_security_identity_ip_address_message_non_low);
        identity2.put(RiskLevel.LOW, R.string.bis_security_identity_ip_address_message_low);

        // Identity 3
        Map<RiskLevel, Integer> identity3 = new HashMap<>();
        messageKeys.put("identity_biometric_patterns", identity3);
        identity3.put(RiskLevel.CRITICAL, R.string.bis_security_identity_biometric_patterns_message_non_low);
        identity3.put(RiskLevel.HIGH, R.string.bis_security_identity_biometric_patterns_message_non_low);
        identity3.put(RiskLevel.MEDIUM, R.string.bis_security_identity_biometric_patterns_message_non_low);
        identity3.put(RiskLevel.LOW, R.string.bis_security_identity_biometric_patterns_message_low);
    }

    /**
     * NONE and LOW both fall to the default low color; UNKNOWN has its own color.
     */
    public static int getColorRes(RiskLevel level) {
        switch (level) {
            case CRITICAL: return R.color.launcher_bis_security_status_critical;
            case HIGH: return R.color.launcher_bis_security_status_high;
            case MEDIUM: return R.color.launcher_bis_security_status_medium;
            case UNKNOWN:return R.color.launcher_bis_security_status_unknown;
            default: return R.color.launcher_bis_security_status_low;
        }
    }

    /**
     * Same grouping as getColorRes: NONE and LOW share the default icon, and UNKNOWN has its own.
     */
    public static int getIconRes(RiskLevel level) {
        switch (level) {
            case CRITICAL: return R.drawable.ic_bis_marron;
            case HIGH: return R.drawable.ic_bis_red;
            case MEDIUM: return R.drawable.ic_bis_yellow;
            case UNKNOWN:return R.drawable.ic_bis_unknown;
            default: return R.drawable.ic_bis_green;
        }
    }
}
