/*
 * The outcome of one download attempt. DataResult holds the server's change collection and
 * ErrorResult holds the ConnectionError. ItemsSyncSource branches on the two with instanceof and
 * throws for any other subclass.
 */
package app.flagged.batch;


import microsoft.exchange.webservices.data.sync.ChangeCollection;
import microsoft.exchange.webservices.data.sync.ItemChange;
import java.util.Objects;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class SyncResult {
    /**
     * The marker is ignored; both subclasses pass null.
     */
    public SyncResult(DefaultConstructorMarker marker) {
    }

    public static final class DataResult extends SyncResult {
        public final ChangeCollection<ItemChange> itemChanges;

        public DataResult(ChangeCollection<ItemChange> itemChanges) {
            super(null);
            this.itemChanges = itemChanges;
        }

        /**
         * Two DataResults are equal when Objects.equals holds for their change collections, so the
         * result depends on ChangeCollection's own equals.
         */
        @Override
        public boolean equals(Object object) {
            if (this != object) {
                if (object instanceof DataResult) {
                    DataResult dataResult = (DataResult)object;
                    if (Objects.equals(this.itemChanges, dataResult.itemChanges)) return true;
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            ChangeCollection<ItemChange> itemChanges = this.itemChanges;
            // A null collection hashes to 0, in line with equals treating two nulls as equal.
            return itemChanges != null ? itemChanges.hashCode() : 0;
        }

        @Override
        public String toString() {
            // Produces Data(itemChanges=...) using the collection's own toString.
            StringBuilder stringBuilder = new StringBuilder("Data(itemChanges=");
            stringBuilder.append(this.itemChanges);
            stringBuilder.append(")");
            return stringBuilder.toString();
        }
    }

    public static final class ErrorResult extends SyncResult {
        public final ConnectionError connectionError;

        public ErrorResult(ConnectionError connectionError) {
            super(null);
            this.connectionError = connectionError;
        }

        /**
         * Because ConnectionError keeps identity equality, two ErrorResults are equal only when
         * they hold the same error object, such as the shared INSTANCE.
         */
        @Override
        public boolean equals(Object object) {
            if (this != object) {
                if (object instanceof ErrorResult) {
                    ErrorResult errorResult = (ErrorResult)object;
                    if (Objects.equals(this.connectionError, errorResult.connectionError)) return true;
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            ConnectionError connectionError = this.connectionError;
            // A null error hashes to 0, in line with equals treating two nulls as equal.
            return connectionError != null ? connectionError.hashCode() : 0;
        }

        @Override
        public String toString() {
            // Produces Error(connectionError=...) using the error's default toString.
            StringBuilder stringBuilder = new StringBuilder("Error(connectionError=");
            stringBuilder.append(this.connectionError);
            stringBuilder.append(")");
            return stringBuilder.toString();
        }
    }

}
