package app.tasks.status;

/**
 * Enum describing sync status
 *
 */

public enum ExtendedSyncStatus {
    /**
     * Declaration order sets the ordinal values, so reordering changes ordinal() and compareTo
     * results.
     */
    IN_PROGRESS,
    FINISHED,
    ERROR
}
