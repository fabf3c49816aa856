/*
 * Drives the automatic download of a note's inline attachments and tracks which ones are still
 * missing. startDownloadIfNeeded checks the download manager's progress subjects for the pending
 * list. If a request is still running, or no automatic download has happened yet, it blocks the
 * view, shows progress and starts an InlineImagesDownloadBatch whose completion goes to a
 * DownloadCompletionCallback. It then subscribes an InlineUpdatesObserver through the load use
 * case, which trims the shared attachments list as entities report a download location. setEnabled
 * cancels that subscription and detaches the batch's subscribers and callback.
 */
package app.attachments.inline;

import app.attachments.subscription.AttachmentLoadUseCase;
import app.attachment3.AttachmentDownloader;
import app.attachment3.AttachmentInfo;
import app.attachment3.InlineImagesDownloadBatch;
import app.attachment3.ToDownloadFunction;
import app.attachment.progress.DownloadProgress;
import app.attachment.progress.RequestStatus;
import app.editor.fields.FieldBinding;
import app.gcs2.AppLog;

import com.garrobex.attachment.AttachmentEntity;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AttachmentDownloadPresenter<V> extends FieldBinding.ViewOnlyBinding<V>
{
    public final AttachmentLoadUseCase attachmentChangesInteractor;
    public final AttachmentDownloader downloadManager;
    /**
     * Subclasses restore this from saved state, and a value above zero is what lets restoreState
     * restart the download.
     */
    public int totalAttachments;
    /**
     * Set once a batch has been started here. Together with the in-progress check, it keeps a
     * reopened editor from starting a fresh automatic download unless a request is still pending
     * or downloading.
     */
    public boolean autoDownloadStarted;
    /**
     * Holds the attachments not yet downloaded. InlineUpdatesObserver removes entries from this
     * same list in place, and each new batch is built from it.
     */
    public ArrayList<AttachmentEntity> attachments;
    public io.reactivex.observers.DisposableObserver<AttachmentEntity> attachmentObserver;
    public InlineImagesDownloadBatch.CompletionCallback downloadFinishedAction;
    public InlineImagesDownloadBatch downloadTask;


    public AttachmentDownloadPresenter(AttachmentDownloader downloadManager, AttachmentLoadUseCase observeForAttachmentChangesInteractor, V view)
    {
        super("_id", view);
        this.downloadManager = downloadManager;
        this.attachmentChangesInteractor = observeForAttachmentChangesInteractor;
        this.attachments = new ArrayList<>();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Cancelling the use case first stops further updates from reaching the attachments list.
        // Disposing the batch subscriptions and nulling its callback keeps a late completion from
        // touching the view.
        this.attachmentChangesInteractor.cancel();
        InlineImagesDownloadBatch inlineDownloadTask = this.downloadTask;
        if (inlineDownloadTask != null) {
            if (!inlineDownloadTask.subscriptions.isDisposed()) {
                inlineDownloadTask.subscriptions.dispose();
            }
            inlineDownloadTask.callback = null;
        }

        // When called with true, the batch is also marked not running and each of its requests is
        // cancelled in the download manager.
        if(enabled)
        {
            InlineImagesDownloadBatch downloadBatch = this.downloadTask;
            if(downloadBatch != null)
            {
                AppLog.logMessage(downloadBatch, "attachments", "Stopping inline attachments download.");
                downloadBatch.downloading = false;
                for (AttachmentInfo request : downloadBatch.attachmentInfos) {
                    downloadBatch.downloadManager.cancelDownload(request);
                }
            }
        }
    }

    public final void startDownloadIfNeeded()
    {
        // With an empty list nothing happens, not even the update subscription.
        if (!this.attachments.isEmpty()) {
            this.downloadFinishedAction = new DownloadCompletionCallback(this);
            // Each call replaces any earlier batch and completion callback with new ones.
            this.downloadTask = new InlineImagesDownloadBatch(this.downloadManager, this.attachments);
            ArrayList<AttachmentEntity> attachmentsToDownload = this.attachments;
            AttachmentDownloader downloadManager = this.downloadManager;
            Iterator<?> progressIterator = SequencesKt.mapNotNull(CollectionsKt.asSequence(attachmentsToDownload), new ToDownloadFunction(downloadManager)).iterator();

            boolean someIsInProgress;
            while (true) {
                if (!progressIterator.hasNext()) {
                    someIsInProgress = false;
                    break;
                }
                io.reactivex.subjects.BehaviorSubject progressSubject = (io.reactivex.subjects.BehaviorSubject) progressIterator.next();
                // A completed or failed subject holds no progress value
                Object value = progressSubject.getValue();
                DownloadProgress progress = (DownloadProgress) value;
                RequestStatus status;
                if (progress != null) {
                    status = progress.requestStatus;
                } else {
                    status = null;
                }
                // Example: with three subjects where the second reports PENDING, the loop stops
                // there with someIsInProgress true. If none is PENDING or DOWNLOADING, the loop
                // ends with it false.
                if (status == RequestStatus.PENDING || status == RequestStatus.DOWNLOADING) {
                    someIsInProgress = true;
                    break;
                }
            }

            // A download starts either to resume running requests or on the first call. Once
            // autoDownloadStarted is true and nothing is pending, only the update subscription
            // below is set up.
            if (someIsInProgress || !autoDownloadStarted)
            {
                EditorInlineAttachments editor = (EditorInlineAttachments) this;
                editor.progressView.showStatus();
                editor.progressView.showProgressBar();
                editor.view.onAction();
                InlineImagesDownloadBatch downloadBatch = this.downloadTask;
                if (downloadBatch != null) {
                    InlineImagesDownloadBatch.CompletionCallback callback = this.downloadFinishedAction;
                    // The downloading flag keeps the same batch from being started twice.
                    if (!downloadBatch.downloading) {
                        downloadBatch.downloading = true;
                        downloadBatch.callback = callback;
                        downloadBatch.processedWithDownloadRequest = CollectionsKt.toMutableList(downloadBatch.attachmentInfos);
                        for (AttachmentEntity entity : downloadBatch.attachmentEntities) {
                            // Entities that already have a download location need no request.
                            // Example: four infos with one already stored leave three, and each of
                            // those gets a retryDownload subscription added to the batch's
                            // disposables.
                            if (org.apache.commons.lang3.StringUtils.isNotEmpty(entity.downloadLocation)) {
                                // Matching relies on AttachmentInfo equality, because a new
                                // instance is built for each entity.
                                downloadBatch.attachmentInfos.remove(new AttachmentInfo(entity));
                                downloadBatch.processedWithDownloadRequest.remove(new AttachmentInfo(entity));
                            }
                        }
                        // With nothing left to fetch, the callback fires synchronously with
                        // AllDownloaded, and the batch is marked not running again.
                        if (downloadBatch.attachmentInfos.isEmpty()) {
                            AppLog.logMessage(downloadBatch, "attachments", "All inline attachments already downloaded.");
                            InlineImagesDownloadBatch.CompletionCallback finishedCallback = downloadBatch.callback;
                            if (finishedCallback != null) {
                                finishedCallback.onResult(InlineImagesDownloadBatch.BatchResult.AllDownloaded.INSTANCE);
                            }
                            downloadBatch.downloading = false;
                        } else {
                            AppLog.logMessage(downloadBatch, "attachments",
                                    "Starting download for " + downloadBatch.attachmentInfos.size() + " inline attachments.");
                            for (AttachmentInfo request : downloadBatch.attachmentInfos) {
                                io.reactivex.Observable download = downloadBatch.downloadManager.retryDownload(request);
                                InlineImagesDownloadBatch.InlineDownloadSubscriber observer = downloadBatch.new InlineDownloadSubscriber();
                                download.subscribe(observer);
                                downloadBatch.subscriptions.add(observer);
                            }
                        }
                    }
                }

                this.autoDownloadStarted = true;
            }

            // The subscription is made on every non-empty call, whether or not a download started.
            InlineUpdatesObserver updatesObserver = new InlineUpdatesObserver(this);
            this.attachmentObserver = updatesObserver;
            this.attachmentChangesInteractor.execute(updatesObserver, null);
        }
    }
}
