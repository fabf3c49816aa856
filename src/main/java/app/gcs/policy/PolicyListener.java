/*
 * Receives a policy key with its previous and new values whenever that policy changes.
 */
package app.gcs.policy;

public interface PolicyListener {

    void onPolicyChanged(String str, Object obj, Object obj2);
}
