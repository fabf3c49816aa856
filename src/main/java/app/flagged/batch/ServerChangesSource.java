/*
 * Supplies change batches together with the sync mode and state that ItemsSyncTask records after
 * each saved batch.
 */
package app.flagged.batch;

import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;



public interface ServerChangesSource {
    String getSourceName();

    boolean isInitialSync();

    String getSyncState();

    ServerChanges fetchChanges() throws ServiceLocalException;
}
