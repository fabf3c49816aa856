/*
 * Owns the download subscriptions for a list of attachments. restoreAttachment asks the
 * AttachmentDownloader for a download stream. subscribe then attaches a fresh
 * AttachmentDownloadSubscriber that works on an IO thread and delivers on the Android main thread.
 * It keeps at most one live subscriber per AttachmentState and tracks them all in a
 * CompositeDisposable. The subscribers read view, callback and downloader from this object.
 */
package app.attachments.subscription;

import app.gcs2.AppLog;
import app.attachment3.AttachmentDownloader;
import app.attachment3.AttachmentInfo;
import app.attachment.db.AttachmentTable;
import app.attachment.progress.DownloadProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the states of attachments and the subscriptions to their downloads.
 */
public class AttachmentSubscriptionManager {
    /** Source of the attachment downloads. */
    public final AttachmentDownloader repository;
    /** Receives the attachment view updates. */
    public final ManagerObserver view;

    /**
     * Scanned in order by findAttachment; every entry needs a non-null entity or the scan throws.
     */
    public final List<AttachmentState> attachments = new ArrayList<>();
    public final List<AttachmentState> pendingAttachments = new ArrayList<>();
    public ManagerCallback callback;
    public AttachmentTable downloader;

    /**
     * Disposing this composite ends every subscriber that subscribe added and has not yet removed.
     */
    public io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public AttachmentSubscriptionManager(AttachmentDownloader repository, ManagerObserver view,
                                         AttachmentTable downloader) {
        this.repository = repository;
        this.view = view;
        this.downloader = downloader;
    }

    public interface ManagerObserver {
    }

    public interface ManagerCallback {
    }

    public final void subscribe(AttachmentState attachment, io.reactivex.subjects.BehaviorSubject<DownloadProgress> observable) {
        // The previous subscriber is disposed and removed from the composite first, so
        // re-subscribing replaces it instead of adding a second observer for the same row.
        if (attachment.subscription != null) {
            if (!attachment.subscription.isDisposed()) {
                attachment.subscription.dispose();
            }
            disposables.delete(attachment.subscription);
        }

        AttachmentDownloadSubscriber attachmentSubscriber = new AttachmentDownloadSubscriber(this, attachment);
        disposables.add(attachmentSubscriber);
        // Stored on the state so the next subscribe, or a DownloadException in the subscriber, can
        // dispose it.
        attachment.subscription = attachmentSubscriber;
        observable
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(attachmentSubscriber);
    }

    public final void restoreAttachment(AttachmentState attachment) {
        AttachmentInfo attachmentInfo = new AttachmentInfo(attachment.entity);
        // Both the parent server id and the attachment id must be non-empty. Otherwise only an
        // error line is logged and nothing is subscribed.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(attachmentInfo.parentServerId) && org.apache.commons.lang3.StringUtils.isNotEmpty(attachmentInfo.attachmentId)) {
            io.reactivex.subjects.BehaviorSubject<DownloadProgress> downloadResult = repository.downloadObservable(attachmentInfo);
            // A null stream leaves the attachment unsubscribed, and nothing is logged.
            if (downloadResult != null) {
                subscribe(attachment, downloadResult);
                AppLog.logError("AttachmentSubscriptionManager", "subscription restored " + AppLog.describe(attachmentInfo.name));
            }
        } else {
            AppLog.logError("AttachmentSubscriptionManager", "file not downloadable (probably not stored on server yet) " + AppLog.describe(attachmentInfo.name));
        }
    }

    /**
     * Returns the first state whose entity row id equals id, or null when none matches.
     */
    public AttachmentState findAttachment(long id) {
        for (AttachmentState attachment : attachments) {
            if (attachment.entity.rowId == id) {
                return attachment;
            }
        }
        return null;
    }
}
