/*
 * Runs one attachment download as a task and reports progress through a behavior subject, which
 * replays the latest snapshot to new subscribers. run marks the request downloading, loads the
 * matching attachment row, and applies the policy and free-space checks. It then reuses a stored
 * file that still exists, or fetches the bytes over a new server connection, writes them under a
 * generated name and records the location in the Attachments table. Status, byte count, local URI
 * and the cancel flag are shared across threads and read or changed under the object lock at each
 * emit. The stream ends with a saved snapshot and completion, or with an error.
 */
package app.attachment4;

import android.content.ContentValues;
import android.net.Uri;

import app.artifex.AttachmentUtils;
import app.attachment3.AttachmentInfo;
import app.attachment.progress.DownloadProgress;
import app.attachment.progress.RequestStatus;
import app.attachment.db.AttachmentTable;
import app.attachment.db.filter.AttachmentsByParentAndServerIdFilter;
import app.dao.query.EntityQuery;
import app.exchange.service.EwsConnection;
import app.io.FileStorage;
import app.notes.list.AppHelpers;
import app.gcs2.AppLog;
import app.attachment.policy.DefaultAttachmentFilter;
import app.attachment.policy2.AllowedPolicy;
import app.attachment.policy2.DownloadRestrictionPolicy;
import app.attachment.policy2.RestrictionPolicy;
import app.attachment.download.error.AttachmentBlockedException;
import app.attachment.download.error.AttachmentNotFoundException;
import app.attachment.download.error.DownloadFailedException;
import app.attachment.download.error.InsufficientSpaceException;
import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.repository.ExchangeEntity;
import com.solmetro.gd.error.GDNotAuthorizedError;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class AttachmentDownloader implements Runnable {

    public final DefaultAttachmentFilter policy;
    public final AttachmentInfo request;
    public final AttachmentStore sessionFactory;
    public final FileStorage fileStore;
    public final AttachmentTable repository;
    /**
     * Each status change pushes a snapshot; once onComplete or onError has been called, later
     * events no longer reach subscribers.
     */
    public final io.reactivex.subjects.BehaviorSubject<DownloadProgress> stateSubject = io.reactivex.subjects.BehaviorSubject.create();
    /**
     * Moves from PENDING to DOWNLOADING in run, then to SAVED or ERROR; run does nothing while it
     * is CANCELED.
     */
    public RequestStatus status = RequestStatus.PENDING;
    /**
     * Replaced at the start of every fetch by a new handle that holds that fetch's connection.
     */
    public DownloadHandle session;
    public Uri localUri = null;
    public long downloadedBytes = 0;
    public final app.attachment.util.AttachmentUtils spaceChecker;
    /**
     * Read under the lock after the file is written; when set, the file is deleted and its stored
     * location cleared instead of SAVED being published.
     */
    public boolean cancelled = false;

    /**
     * Stores collaborators only; repository may be null, in which case every database step throws
     * GDNotAuthorizedError.
     */
    public AttachmentDownloader(AttachmentInfo request,
                                AttachmentStore sessionFactory,
                                FileStorage fileStore,
                                AttachmentTable repository,
                                DefaultAttachmentFilter policy,
                                app.attachment.util.AttachmentUtils spaceChecker) {
        this.request = request;
        this.sessionFactory = sessionFactory;
        this.fileStore = fileStore;
        this.repository = repository;
        this.policy = policy;
        this.spaceChecker = spaceChecker;
    }

    /**
     * Emitting SAVED and completing under one lock hold keeps any other status change from landing
     * between the final snapshot and completion.
     */
    public final void publishSaved() {
        synchronized (this) {
            status = RequestStatus.SAVED;
            stateSubject.onNext(snapshot());
            stateSubject.onComplete();
        }
    }

    /**
     * Only the first failure is published. Once status is ERROR or CANCELED, later errors are only
     * logged, so the subject never receives onError twice.
     */
    public final void handleError(Throwable extra) {
        synchronized (this) {
            if (status == RequestStatus.ERROR || status == RequestStatus.CANCELED) {
                AppLog.logErrorMessage(this, "downloader", "Next error... skipping" + extra.getClass().getSimpleName());
            } else {
                status = RequestStatus.ERROR;
                stateSubject.onNext(snapshot());
                stateSubject.onError(extra);
            }
        }
    }

    /**
     * An entity already marked valid is allowed outright. Otherwise a disabled filter yields the
     * download restriction, and an enabled one delegates to decide for the size and extension
     * rules. A refusal becomes AttachmentBlockedException with the decision's message for this
     * entity.
     */
    public final void checkPolicy(final AttachmentEntity entity) throws AttachmentBlockedException {
        Objects.requireNonNull(policy);
        RestrictionPolicy decision;

        if (entity.isValid()) {
            decision = new AllowedPolicy();
        } else {
            if (!policy.isEnabled()) {
                decision = new DownloadRestrictionPolicy();
            } else {
                decision = policy.decide(entity);
            }
        }

        if (!decision.isAllowed()) {
            throw new AttachmentBlockedException(decision.getMessage(entity));
        }
    }

    /**
     * A stored location whose file still exists is reused and SAVED is published with no network
     * access; with no location, the file is fetched.
     */
    public final void download(final AttachmentEntity entity) throws Exception {
        if (entity.downloadLocation != null) {
            final Uri uri = Uri.parse(entity.downloadLocation);
            if (fileStore.exists2(uri)) {
                localUri = uri;
                publishSaved();
            } else {
                // The stored file is gone: forget its location before downloading again
                if (repository == null) {
                    throw new GDNotAuthorizedError("Attachment repository is not ready");
                }
                // Clears download_location in a transaction that commits only if update returns
                // normally, since setTransactionSuccessful is skipped on a throw. Listeners are
                // notified only when a row actually changed.
                EntityQuery update = new EntityQuery("Attachments", entity);
                ContentValues values = new ContentValues();
                values.put("download_location", (String) null);
                ExchangeEntity updatedEntity = update.entity;
                repository.database.beginTransaction();
                int updatedRows;
                try {
                    updatedRows = repository.database.update(update.table, values, update.whereClause, update.whereArgs);
                    repository.database.setTransactionSuccessful();
                } finally {
                    repository.database.endTransaction();
                }
                if (updatedRows > 0) {
                    repository.notifyChanged(updatedEntity);
                }
                // The fetch runs after the stale location is cleared, so a failed fetch leaves the
                // row pointing at no file.
                fetchAndStore(entity);
            }
        } else {
            fetchAndStore(entity);
        }
    }

    /**
     * Synchronized so status, byte count and URI are read together as one consistent set.
     */
    public final synchronized DownloadProgress snapshot() {
        return new DownloadProgress(status, request, downloadedBytes, localUri);
    }

    /**
     * Opens one connection per call and loads the whole attachment into memory. The service is
     * closed in the finally block whether the load succeeds or throws.
     */
    public final void fetchAndStore(AttachmentEntity entity) throws Exception {
        RequestHolder requestHolder = new RequestHolder(request);
        Objects.requireNonNull(sessionFactory);
        DownloadHandle downloadSession = new DownloadHandle();
        session = downloadSession;
        // Ids come from the request rather than the entity; together they name the server copy to
        // fetch and feed the local file name.
        final String subjectId = requestHolder.requestKey.parentServerId;
        final String attachId = requestHolder.requestKey.attachmentId;

        EwsConnection connection = AppHelpers.createConnection();
        downloadSession.task = connection;
        if (connection == null) {
            throw new Exception("Can't prepare connection");
        }
        byte[] fileData;
        try {
            fileData = connection.loadAttachmentContent(subjectId, attachId);
        } catch (Exception exchangeException) {
            AppLog.logInfoTagged("downloader", "Exception occurred during download attachment", exchangeException);
            throw exchangeException;
        } finally {
            downloadSession.task.sessionHolder.closeService();
        }
        // A null body is treated as a failed download rather than as an empty file.
        if (fileData == null) {
            throw new DownloadFailedException("Can't download file");
        }

        // Local file name: ids hash, a random number and the original extension
        String attachmentName = requestHolder.requestKey.name;
        // Example: an id hash of 123 and random value 45 on report.pdf give ATT_123_45.pdf. Both
        // numbers may be negative, e.g. ATT_-123_45.pdf, and a name without an extension ends in a
        // dot.
        String fileName = "ATT_" + (subjectId + attachId).hashCode() + '_'
                + AttachmentUtils.secureRandom.nextInt() + '.' + org.apache.commons.io.FilenameUtils.getExtension(attachmentName);
        Uri destination = AttachmentUtils.attachmentProviderUri.buildUpon().appendPath("server").appendPath(fileName).build();
        AppLog.logWarningMessage(requestHolder, "sync-attachments", "New uri:" + AppLog.describe(destination));
        final Uri writeFile = fileStore.writeBytes(destination, fileData);

        // A null result from the store means nothing was written and is reported as an
        // IOException.
        if (writeFile == null) {
            throw new IOException("Can't store file");
        }
        // The cancel check, the state update and publishing happen in one lock hold, so a snapshot
        // can never show the new URI for a cancelled request.
        synchronized (this) {
            if (!cancelled) {
                // Records the request's declared size, not the length of the bytes received.
                this.downloadedBytes = request.fileSize;
                this.localUri = writeFile;
                if (repository == null) {
                    throw new GDNotAuthorizedError("Attachment repository is not ready");
                }
                // Persists the new location with the same transaction pattern used when clearing
                // it, then publishes SAVED, which also completes the stream.
                String location = writeFile.toString();
                EntityQuery update = new EntityQuery("Attachments", entity);
                ContentValues values = new ContentValues();
                values.put("download_location", location);
                ExchangeEntity updatedEntity = update.entity;
                repository.database.beginTransaction();
                int updatedRows;
                try {
                    updatedRows = repository.database.update(update.table, values, update.whereClause, update.whereArgs);
                    repository.database.setTransactionSuccessful();
                } finally {
                    repository.database.endTransaction();
                }
                if (updatedRows > 0) {
                    repository.notifyChanged(updatedEntity);
                }
                publishSaved();
            } else {
                // On cancel the written file is deleted and the row's location cleared; no
                // progress event is sent here.
                AppLog.logErrorMessage(this, "sync-attachments", "Remove file - request canceled");
                fileStore.delete(writeFile);
                if (repository == null) {
                    throw new GDNotAuthorizedError("Attachment repository is not ready");
                }
                EntityQuery update = new EntityQuery("Attachments", entity);
                ContentValues values = new ContentValues();
                values.put("download_location", (String) null);
                ExchangeEntity updatedEntity = update.entity;
                repository.database.beginTransaction();
                int updatedRows;
                try {
                    updatedRows = repository.database.update(update.table, values, update.whereClause, update.whereArgs);
                    repository.database.setTransactionSuccessful();
                } finally {
                    repository.database.endTransaction();
                }
                if (updatedRows > 0) {
                    repository.notifyChanged(updatedEntity);
                }
            }
        }
    }

    /**
     * Looks up by parent server id and attachment id and takes the first row when several match;
     * an empty result becomes AttachmentNotFoundException.
     */
    public final AttachmentEntity loadEntity() throws AttachmentNotFoundException {
        if (repository == null) {
            throw new GDNotAuthorizedError("Attachment repository is not ready");
        }
        var entity = new AttachmentsByParentAndServerIdFilter(request.parentServerId, request.attachmentId);
        List<?> entities = repository.query(entity, repository.mapper);

        if (entities.isEmpty()) {
            throw new AttachmentNotFoundException("Attachment not found");
        }
        return (AttachmentEntity) entities.get(0);
    }

    /**
     * Steps run in a fixed order: load the row, check policy, check free space, then download. So
     * a missing or blocked attachment never reaches storage or the network. Every Exception goes
     * to handleError.
     */
    @Override
    public void run() {
        if (status == RequestStatus.CANCELED) {
            return;
        }

        status = RequestStatus.DOWNLOADING;
        var snapshot = snapshot();
        synchronized (this) {
            stateSubject.onNext(snapshot);
        }

        try {
            AttachmentEntity entity = loadEntity();
            checkPolicy(entity);

            // Checked after the policy, so a blocked attachment fails with its own reason before
            // any space check.
            if (!spaceChecker.hasFreeSpace()) {
                throw new InsufficientSpaceException("Not enough space to download attachment");
            }

            download(entity);
        } catch (GDNotAuthorizedError e) {
            throw new NullPointerException("Attachment repository is not ready");
        } catch (Exception error) {
            AppLog.logInfoWithThrowable(this, "downloader", "Download exception", error);
            handleError(error);
        }
    }
}
