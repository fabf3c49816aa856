/*
 * Marker interface with no members; PolicySyncCallback casts its host to PolicyManager.
 */
package policy;

public interface PolicyHost {
}
