/*
 * Callback told that policy or entitlement data has changed.
 */
package policy;

public interface PolicyListener {
    void onPolicyUpdated();
}
