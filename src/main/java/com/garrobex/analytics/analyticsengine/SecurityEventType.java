/*
 * Names five kinds of security event: app and feature activity changes and adoption.
 */
package com.garrobex.analytics.analyticsengine;

public enum SecurityEventType {
    SECURITY_APP_ACTIVE,
    SECURITY_APP_INACTIVE,
    SECURITY_FEATURE_ACTIVE,
    SECURITY_FEATURE_INACTIVE,
    SECURITY_ADOPTION_EVENT;
}
