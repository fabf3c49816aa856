/*
 * Result of one fetch of server changes. It is either a ChangesError with a non-null
 * ConnectionError, or a ChangesData batch holding created, updated and deleted items, an item
 * count, the sync state to store after the batch, and whether more batches follow. Both cases are
 * value types whose equals, hashCode and toString are built from all their fields. ItemsSyncTask
 * processes ChangesData and ends its loop on ChangesError.
 */
package app.flagged.batch;


import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.property.complex.ItemId;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class ServerChanges {
    /**
     * The marker is ignored; subclasses pass null.
     */
    public ServerChanges(DefaultConstructorMarker marker) {
    }

    public static final class ChangesError extends ServerChanges {
        public final ConnectionError connectionError;

        public ChangesError(ConnectionError connectionError) {
            super(null);
            Intrinsics.checkNotNullParameter(connectionError, "connectionError");
            this.connectionError = connectionError;
        }

        @Override
        public boolean equals(Object other) {
            // Equal when both are ChangesErrors with equal connection errors.
            return this != other ? !(other instanceof ServerChanges.ChangesError) ? false : Intrinsics.areEqual(this.connectionError, ((ServerChanges.ChangesError) other).connectionError) : true;
        }

        @Override
        public int hashCode() {
            ConnectionError error = this.connectionError;
            return error != null ? error.hashCode() : 0;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Error(connectionError=");
            builder.append(this.connectionError);
            builder.append(")");
            return builder.toString();
        }
    }

    public static final class ChangesData extends ServerChanges {
        /**
         * Taken as given, not derived from the lists; ItemsSyncTask uses it to decide whether to
         * process the batch and adds it to its running total.
         */
        public final int count;
        public final List<Item> createdItems;
        public final List<ItemId> deletedItems;
        /**
         * When true, ItemsSyncTask fetches another batch after this one is applied.
         */
        public final boolean moreAvailable;
        /**
         * ItemsSyncTask stores this once the batch is saved, or at once when count is zero.
         */
        public final String syncState;
        public final List<Item> updatedItems;

        /**
         * The parameter order (moreAvailable, count, syncState, create, update, delete) differs
         * from the field order. The lists are stored as given, so later changes the caller makes
         * to them show through this object.
         */
        public ChangesData(boolean moreAvailable, int count, String syncState, List<? extends Item> create, List<? extends Item> update, List<? extends ItemId> delete) {
            super(null);
            Intrinsics.checkNotNullParameter(syncState, "syncState");
            Intrinsics.checkNotNullParameter(create, "create");
            Intrinsics.checkNotNullParameter(update, "update");
            Intrinsics.checkNotNullParameter(delete, "delete");
            this.moreAvailable = moreAvailable;
            this.count = count;
            this.syncState = syncState;
            this.createdItems = (List<Item>) create;
            this.updatedItems = (List<Item>) update;
            this.deletedItems = (List<ItemId>) delete;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (!(other instanceof ServerChanges.ChangesData)) {
                    return false;
                } else {
                    ServerChanges.ChangesData data = (ServerChanges.ChangesData) other;
                    // All six fields take part, so two batches that differ only in their deleted
                    // items are not equal.
                    if (this.moreAvailable != data.moreAvailable || this.count != data.count || !Intrinsics.areEqual(this.syncState, data.syncState) || !Intrinsics.areEqual(this.createdItems, data.createdItems) || !Intrinsics.areEqual(this.updatedItems, data.updatedItems) || !Intrinsics.areEqual(this.deletedItems, data.deletedItems)) {
                        return false;
                    }
                }
            }

            return true;
        }

        @Override
        public int hashCode() {
            // The boolean is hashed as 1 or 0.
            int moreAvailableHash = this.moreAvailable ? 1 : 0;

            int countHash = Integer.hashCode(this.count);
            String state = this.syncState;
            int syncStateHash;
            if (state != null) {
                syncStateHash = state.hashCode();
            } else {
                syncStateHash = 0;
            }

            List<?> items = this.createdItems;
            int createdHash;
            if (items != null) {
                createdHash = items.hashCode();
            } else {
                createdHash = 0;
            }

            items = this.updatedItems;
            int updatedHash;
            if (items != null) {
                updatedHash = items.hashCode();
            } else {
                updatedHash = 0;
            }

            items = this.deletedItems;
            int deletedHash = 0;
            if (items != null) {
                deletedHash = items.hashCode();
            }

            // Fields are combined left to right with multiplier 31; for example, moreAvailable
            // true, count 2 and all other hashes zero give (1*31+2)*31^4 = 33*923521 = 30476193.
            return ((((moreAvailableHash * 31 + countHash) * 31 + syncStateHash) * 31 + createdHash) * 31 + updatedHash) * 31 + deletedHash;
        }

        @Override
        public String toString() {
            // Labels the lists create, update and delete, matching the constructor parameter
            // names.
            StringBuilder builder = new StringBuilder();
            builder.append("Data(moreAvailable=");
            builder.append(this.moreAvailable);
            builder.append(", count=");
            builder.append(this.count);
            builder.append(", syncState=");
            builder.append(this.syncState);
            builder.append(", create=");
            builder.append(this.createdItems);
            builder.append(", update=");
            builder.append(this.updatedItems);
            builder.append(", delete=");
            builder.append(this.deletedItems);
            builder.append(")");
            return builder.toString();
        }
    }
}
