/*
 * Numeric codes 1000 to 1002 for feature and adoption events.
 */
package app.analytics;

public enum EventType {
    FEATURE_ACTIVE(1000),
    FEATURE_INACTIVE(1001),
    ADOPTION_EVENT(1002);

    public final int eventCode;

    EventType(int code) {
        eventCode = code;
    }
}
