package com.garrobex.security.config;

import com.garrobex.security.threat.ThreatType;

/**
 * This JNI wrapper class has methods to get and set feature status.
 */
public class ManageFeatures {

    /**
     * Changes the status of the featureType.
     *
     * @param featureType The feature type
     * @param enable      True to change status to enable
     * @return True if successful
     */
    private synchronized native boolean setFeatureStatus(ThreatType featureType, boolean enable);

    /**
     * Retrieves the status of a security feature.
     *
     * @param featureType Feature type
     * @return Status of the security feature
     */
    private synchronized native FeatureStatus getFeatureStatus(ThreatType featureType);

    /**
     * Initializes JNI.
     */
    private static native void NDKInit();

    static {
        // Runs once when the class loads, before any native method of this class can be called.
        // The native get and set calls are synchronized, so on one instance they never overlap.
        NDKInit();
    }

    /**
     * List status of security features.
     */
    public enum FeatureStatus {

        // Feature is enabled
        ENABLED,
        // Feature is disabled
        DISABLED,
        // Feature does not exist/is not available
        UNAVAILABLE
    }

}
