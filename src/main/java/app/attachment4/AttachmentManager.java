/*
 * Coordinates attachment downloads and the attachment table rows behind them. retryDownload
 * creates a downloader, submits it to a three-thread executor and records both the downloader and
 * its Future under one AttachmentInfo key. isDownloading cancels and removes those entries. Each
 * row edit builds an EntityQuery, runs one update in a transaction and notifies the table only
 * when a row changed. The database field stays null until setRepository is called, so every method
 * that touches it needs that call first.
 */
package app.attachment4;

import android.content.ContentValues;
import android.net.Uri;

import app.attachment3.AttachmentInfo;
import app.attachment.db.AttachmentTable;
import app.attachment.db.filter.AttachmentsByParentAndServerIdFilter;
import app.attachment.db.select.AttachmentByItemSelection;
import app.attachment.progress.DownloadProgress;
import app.attachment.progress.RequestStatus;
import app.attachment.policy.DefaultAttachmentFilter;
import app.attachment.util.AttachmentUtils;
import app.attachment.download.error.DownloadException;
import app.dao.BaseDao;
import app.dao.query.EntityQuery;
import app.gcs2.AppLog;
import app.io.FileStorage;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.repository.ExchangeEntity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.lang3.StringUtils;

import io.reactivex.subjects.BehaviorSubject;

public class AttachmentManager  implements app.attachment3.AttachmentDownloader {
    public final AttachmentStore store;
    public final FileStorage fileManager;

    public AttachmentTable database;
    public DefaultAttachmentFilter uploadChecker;
    public AttachmentUtils spaceChecker;

    public final ScheduledExecutorService executor;
    /**
     * Keyed by AttachmentInfo, so that type's equals and hashCode decide whether a retry finds an
     * existing downloader. The underlying ConcurrentHashMap rejects null keys and values.
     */
    public final Map<AttachmentInfo, AttachmentDownloader> downloads = Collections.synchronizedMap(new ConcurrentHashMap<>());
    /**
     * Holds the Future for the downloader stored under the same key in downloads. The two maps are
     * filled and emptied together.
     */
    public final Map<AttachmentInfo, Future<?>> futures = Collections.synchronizedMap(new ConcurrentHashMap<>());

    public AttachmentManager(final AttachmentStore store, final FileStorage fileManager) {
        uploadChecker = new DefaultAttachmentFilter();
        spaceChecker = new AttachmentUtils();
        this.store = store;
        this.fileManager = fileManager;
        this.database = null;
        // Three pool threads bound how many downloaders run at once. Further submissions wait in
        // the executor's queue.
        executor = Executors.newScheduledThreadPool(3);
    }

    /**
     * Returns the live subject of a tracked downloader, or null when nothing is tracked for the
     * key, so callers must null-check before subscribing.
     */
    @Override
    public BehaviorSubject<DownloadProgress> downloadObservable(AttachmentInfo attachmentInfo) {
        AttachmentDownloader handler = downloads.get(attachmentInfo);
        if (handler != null) {
            return handler.stateSubject;
        } else
            return null;
    }

    /**
     * Writes the entity's serverId into syncServerId, with any ATTACHED_SERVER_ID substring
     * replaced by FAKE_SERVER_ID. A null serverId throws before the transaction opens.
     */
    @Override
    public void saveAttachment(AttachmentEntity rawData) {
        AppLog.logErrorMessage(this, "sync-attachments", "prepareToSync " + rawData.name);
        AttachmentTable repository = database;
        EntityQuery query = new EntityQuery("Attachments", rawData);
        ContentValues values = new ContentValues();
        values.put("syncServerId", rawData.serverId.replace("ATTACHED_SERVER_ID", "FAKE_SERVER_ID"));
        ExchangeEntity changedEntity = query.entity;
        repository.database.beginTransaction();
        int updated;
        try {
            // The finally block ends the transaction even if update throws; if
            // setTransactionSuccessful was not reached, the change is rolled back.
            updated = repository.database.update(query.table, values, query.whereClause, query.whereArgs);
            repository.database.setTransactionSuccessful();
        } finally {
            repository.database.endTransaction();
        }
        // Observers are notified only when at least one row changed, so an entity that matches no
        // row triggers nothing.
        if (updated > 0) {
            repository.notifyChanged(changedEntity);
        }
    }

    /**
     * Cancels and forgets the tracked download for key, removing both map entries whatever the
     * outcome. Returns true only when a downloader was tracked, was not already SAVED or ERROR,
     * and cancel(false) on its Future succeeded. A tracked downloader whose Future already
     * completed therefore gives false.
     */
    @Override
    public boolean isDownloading(AttachmentInfo key) {
        AppLog.logErrorMessage(this, "sync-attachments", "Cancelling request for attachment id: " + AppLog.describe(key.attachmentId));
        boolean downloadDidStart = false;
        final AttachmentDownloader handle = downloads.get(key);
        if (handle != null) {
            downloadDidStart = true;
            synchronized (handle) {
                if (!handle.cancelled) {
                    // A saved or failed download is left untouched and reported as not started,
                    // though its map entries are still removed below.
                    if (handle.status == RequestStatus.SAVED || handle.status == RequestStatus.ERROR) {
                        downloadDidStart = false;
                    } else {
                        handle.cancelled = true;
                        handle.status = RequestStatus.CANCELED;

                        final DownloadHandle session = handle.session;
                        if (session != null) {
                            // Failures while closing the connection are only logged, so the state
                            // push below still happens.
                            try {
                                session.task.sessionHolder.closeService();
                            } catch (Exception e) {
                                AppLog.logInfoWithThrowable(session, "downloader", "Cancel exception", e);
                            }
                        }
                        synchronized (handle) {
                            // Subscribers receive the snapshot taken after setting CANCELED, then
                            // an error that terminates the subject; after onError it emits nothing
                            // more.
                            DownloadProgress progress = handle.snapshot();
                            handle.stateSubject.onNext(progress);
                            handle.stateSubject.onError(new DownloadException("Request cancelled"));
                        }
                    }
                }
            }
        }

        boolean failed = false;
        final Future<?> future = futures.get(key);
        if (future != null) {
            // cancel(false) does not interrupt a running task, and it returns false when the task
            // has already completed or was cancelled.
            failed = future.cancel(false);
        }
        futures.remove(key);
        downloads.remove(key);
        return downloadDidStart && failed;
    }

    /**
     * Deletes any downloaded file and clears download_location on the matching row, then cancels
     * and forgets any tracked download. It does not start a new download.
     */
    @Override
    public void enqueueDownload(AttachmentInfo attInfo) {
        AttachmentEntity attEntity = getAttachmentEntity(attInfo);

        if (attEntity != null) {
            if (!StringUtils.isEmpty(attEntity.downloadLocation)) {
                Uri fileUri = Uri.parse(attEntity.downloadLocation);
                fileManager.delete(fileUri);
                AttachmentTable repository = database;
                EntityQuery query = new EntityQuery("Attachments", attEntity);
                ContentValues values = new ContentValues();
                values.put("download_location", (String) null);
                ExchangeEntity changedEntity = query.entity;
                repository.database.beginTransaction();
                int updated;
                try {
                    updated = repository.database.update(query.table, values, query.whereClause, query.whereArgs);
                    repository.database.setTransactionSuccessful();
                } finally {
                    repository.database.endTransaction();
                }
                if (updated > 0) {
                    repository.notifyChanged(changedEntity);
                }
            }
        }
        // Runs even when no row matched, so tracked state is dropped regardless.
        isDownloading(attInfo);
    }

    /**
     * Marks the matching row deleted=1 instead of removing it, then cancels any tracked download.
     * A downloaded file is left in place.
     */
    @Override
    public void cancelDownload(AttachmentInfo attInfo) {
        AttachmentEntity attEntity = getAttachmentEntity(attInfo);
        if (attEntity != null) {
            AttachmentTable repository = database;
            EntityQuery query = new EntityQuery("Attachments", attEntity);
            ContentValues values = new ContentValues();
            values.put("deleted", Integer.valueOf(1));
            ExchangeEntity changedEntity = query.entity;
            repository.database.beginTransaction();
            int updated;
            try {
                updated = repository.database.update(query.table, values, query.whereClause, query.whereArgs);
                repository.database.setTransactionSuccessful();
            } finally {
                repository.database.endTransaction();
            }
            if (updated > 0) {
                repository.notifyChanged(changedEntity);
            }
        }
        isDownloading(attInfo);
    }

    /**
     * Deletes the stored file, when a location is set, and then the row itself. Any tracked
     * download is left running.
     */
    @Override
    public void removeAttachment(AttachmentEntity attEntity) {
        AppLog.logErrorMessage(this, "sync-attachments", "deleteNewAttachment " + attEntity.name);
        if (!StringUtils.isEmpty(attEntity.downloadLocation)) {
            Uri fileUri = Uri.parse(attEntity.downloadLocation);
            fileManager.delete(fileUri);
        }
        database.deleteWhere(new AttachmentByItemSelection(attEntity, "Attachments"));
    }

    /**
     * Writes updateId into the row's parent_local_id column; no progress value is stored.
     */
    @Override
    public void updateProgress(AttachmentEntity attEntity, long updateId) {
        AppLog.logErrorMessage(this, "sync-attachments",
                "updateAttachmentWithId " + attEntity.name + " id " + updateId);
        AttachmentTable repository = database;
        EntityQuery query = new EntityQuery("Attachments", attEntity);
        ContentValues values = new ContentValues();
        values.put("parent_local_id", Long.valueOf(updateId));
        ExchangeEntity changedEntity = query.entity;
        repository.database.beginTransaction();
        int updated;
        try {
            updated = repository.database.update(query.table, values, query.whereClause, query.whereArgs);
            repository.database.setTransactionSuccessful();
        } finally {
            repository.database.endTransaction();
        }
        if (updated > 0) {
            repository.notifyChanged(changedEntity);
        }
    }

    /**
     * Synchronized, so concurrent retryDownload calls cannot both create downloaders for one key.
     * An existing downloader is reused unless its snapshot shows ERROR or CANCELED, in which case
     * it is replaced; a SAVED one is returned as is.
     */
    @Override
    public synchronized BehaviorSubject<DownloadProgress> retryDownload(AttachmentInfo attachmentInfo) {
        final AttachmentDownloader existingHandler = downloads.get(attachmentInfo);
        if (existingHandler != null) {
            final RequestStatus requestStatus = existingHandler.snapshot().requestStatus;
            if (requestStatus == RequestStatus.ERROR || requestStatus == RequestStatus.CANCELED) {
                futures.remove(attachmentInfo);
                downloads.remove(attachmentInfo);
            } else {
                return existingHandler.stateSubject;
            }
        }

        AppLog.logErrorFormat(this, "downloader", "New scheduledThreads request %s", AppLog.describe(attachmentInfo.attachmentId));
        final AttachmentDownloader handler =
                new AttachmentDownloader(attachmentInfo, store, fileManager, database, uploadChecker, spaceChecker);
        // Pushing a PENDING snapshot before submission lets any subscriber to the returned
        // BehaviorSubject see PENDING at once, even before a pool thread starts the task.
        handler.status = RequestStatus.PENDING;
        handler.stateSubject.onNext(handler.snapshot());

        final Future<?> future = executor.submit(handler);
        futures.put(attachmentInfo, future);
        downloads.put(attachmentInfo, handler);
        return handler.stateSubject;
    }

    /**
     * Soft delete that sets deleted=1 like cancelDownload, but takes the entity directly and
     * leaves any tracked download alone.
     */
    @Override
    public void deleteAttachment(AttachmentEntity attEntity) {
        AttachmentTable repository = database;
        EntityQuery query = new EntityQuery("Attachments", attEntity);
        ContentValues values = new ContentValues();
        values.put("deleted", Integer.valueOf(1));
        ExchangeEntity changedEntity = query.entity;
        repository.database.beginTransaction();
        int updated;
        try {
            updated = repository.database.update(query.table, values, query.whereClause, query.whereArgs);
            repository.database.setTransactionSuccessful();
        } finally {
            repository.database.endTransaction();
        }
        if (updated > 0) {
            repository.notifyChanged(changedEntity);
        }
    }

    @Override
    public void setRepository(AttachmentTable db) {
        database = db;
    }

    /**
     * Looks up rows by attInfo's parentServerId and attachmentId and returns the first result, or
     * null when none exist.
     */
    public final AttachmentEntity getAttachmentEntity(AttachmentInfo attInfo) {
        final BaseDao repo = database;
        {
            List targetEntity =
                    repo.query(new AttachmentsByParentAndServerIdFilter(attInfo.parentServerId, attInfo.attachmentId), repo.mapper);
            if (!targetEntity.isEmpty()) {
                return (AttachmentEntity) targetEntity.get(0);
            } else
                return null;
        }
    }
}
