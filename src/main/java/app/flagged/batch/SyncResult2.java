package app.flagged.batch;

import java.util.Objects;

/**
 * A result of sync batch negotiation.
 */
public abstract class SyncResult2 {
    /**
     * A private constructor limits subclasses to the nested result types.
     */
    private SyncResult2() {}

    /**
     * Returns an application-specific error code for this result.
     */
    public abstract int getErrorCode();

    /**
     * A successful negotiation. The error code is 0, and equality depends only on the updated
     * count.
     */
    public static final class SyncSuccess extends SyncResult2 {

        public final int totalItemsUpdated;

        /**
         * Creates new instance of this class.
         *
         * @param totalItemsUpdated the total number of updated items
         */
        public SyncSuccess(int totalItemsUpdated) {
            this.totalItemsUpdated = totalItemsUpdated;
        }

        /* From SyncResult2 */

        @Override
        public int getErrorCode() {
            return 0;
        }

        /* From Object */

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            else if (!(obj instanceof SyncSuccess))
                return false;

            SyncSuccess other = (SyncSuccess) obj;

            return (totalItemsUpdated == other.totalItemsUpdated);
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(totalItemsUpdated);
        }

        @Override
        public String toString() {
            return "SyncSuccess(totalItemsUpdated=" + totalItemsUpdated + ')';
        }
    }

    /**
     * A result of the negotiation with the failure to fetch changes from exchange.
     */
    public static final class FolderSyncConnectionError extends SyncResult2 {
        @SuppressWarnings("WeakerAccess")
        public final ConnectionError connectionError;

        /**
         * Creates new instance of this class.
         *
         * @param connectionError a connection error that prevents server negotiation
         */
        public FolderSyncConnectionError(ConnectionError connectionError) {
            this.connectionError = connectionError;
        }

        /* From SyncResult2 */

        @Override
        public int getErrorCode() {
            ConnectionError connectionError = this.connectionError;
            // Unlisted error types, and a null error, map to 500. instanceof is false for null.
            return connectionError instanceof ConnectionError.ConnectionTimeout ? 599
                    : connectionError instanceof ConnectionError.ItemNotFound ? 404
                    : connectionError instanceof ConnectionError.InvalidCredentials ? 401 : 500;
        }

        /* From Object */

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            else if (!(obj instanceof FolderSyncConnectionError))
                return false;

            FolderSyncConnectionError other = (FolderSyncConnectionError) obj;

            return Objects.equals(connectionError, other.connectionError);
        }

        @Override
        public int hashCode() {
            // Null-safe to match the Objects.equals comparison in equals.
            return (connectionError != null) ? connectionError.hashCode() : 0;
        }

        @Override
        public String toString() {
            return "FolderSyncConnectionError(connectionError=" + connectionError + ')';
        }
    }

    /**
     * A result when a general unhandled error occurs.
     */
    public static final class UnknownSyncError extends SyncResult2 {
        /**
         * A shared instance of this class.
         */
        public static final UnknownSyncError instance =
                new UnknownSyncError();

        public UnknownSyncError() {}

        /* From SyncResult2 */

        @Override
        public int getErrorCode() {
            // Same code that FolderSyncConnectionError gives an unmapped error.
            return 500;
        }
    }
}
