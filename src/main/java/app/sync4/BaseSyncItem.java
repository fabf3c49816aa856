/*
 * Holds the shared fields of a synced item and implements SyncOperations on them, with reset
 * removing the item's stored body file through the FileStorage service taken from ServiceLocator.
 * Several accessors share one field, so a write through one shows through another: setBodyFileKey
 * and setSubject both write bodyFileKey, which getBodyFileKey and getServerId read; setCategory
 * writes preview, which getDisplayName reads; getStatus and getFlags both read status. getKey
 * reads the public serverId field instead.
 */
package app.sync4;

import microsoft.exchange.webservices.data.property.complex.StringList;
import app.analytics.AppUtils;
import app.exchange.service.SyncOperations;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.io.FileStorage;
import app.tasks.provider.SecureTaskBodyStore;


import org.apache.commons.lang3.StringUtils;

/**
 * Base implementation of {@link SyncOperations}.
 */
public abstract class BaseSyncItem implements SyncOperations {
    /**
     * Server specific id
     */
    public String serverId;

    /**
     * Key of the locally stored body file
     */
    public String bodyFileKey;

    public String title;

    public String location;

    public String categories;

    public long modifiedTime;

    public long createdTime;

    public int syncState;

    public String displayName;

    public int status;

    public String preview;

    @Override
    public String getKey() {
        return serverId;
    }

    @Override
    public void reset() {
        // Both null and an empty key skip the deletion, so an item without a body file makes reset
        // a no-op.
        if (StringUtils.isNotEmpty(bodyFileKey)) {
            AppLog.logInfoMessage(this, "items-sync", "clearLocalData " + AppLog.describe(bodyFileKey));
            // bodyFileKey itself is not cleared, so a later reset repeats the same delete.
            boolean deleteDone = ServiceLocator.get(FileStorage.class)
                    .delete(SecureTaskBodyStore.buildSecureFileUri(bodyFileKey));

            // A failed delete is only logged, not thrown.
            if (!deleteDone) {
                AppLog.logInfoMessage(BaseSyncItem.this, "items-sync", "Error deleting body: file not found");
            }
        }
    }

    // Methods for convenient access to categories

    public StringList parseCategories() {
        // Always returns a list, empty when categories is null or splitTabs returns null.
        StringList result = new StringList();

        if (categories != null) {
            String[] split = AppUtils.splitTabs(categories);

            if (split != null) {
                for (String item : split) {
                    // Empty pieces are dropped; for example a split of a, empty, b yields the two
                    // entries a and b.
                    if (!item.isEmpty()) {
                        result.add(item);
                    }
                }
            }
        }

        return result;
    }

    @Override
    public String getBodyFileKey() {
        return bodyFileKey;
    }

    @Override
    public void setBodyFileKey(String bodyFileKey) {
        this.bodyFileKey = bodyFileKey;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public int getStatus() {
        return status;
    }

    /**
     * Sets the server id, which this class keeps in bodyFileKey.
     */
    @Override
    public void setSubject(String serverId) {
        bodyFileKey = serverId;
    }

    /**
     * Sets the folder id, which this class keeps in preview.
     */
    @Override
    public void setCategory(String folderId) {
        preview = folderId;
    }

    /**
     * Returns the folder id, which this class keeps in preview.
     */
    @Override
    public String getDisplayName() {
        return preview;
    }

    @Override
    public String getServerId() {
        return bodyFileKey;
    }

    @Override
    public int getFlags() {
        return status;
    }

}
