/*
 * Follows one attachment's download progress stream for AttachmentSubscriptionManager. Each
 * progress event copies its status, and its file URI when present, into the shared
 * AttachmentState, then asks the manager's view (cast to AttachmentsListView) to redraw the row.
 * On completion it marks the attachment SAVED. If no download location was captured and the
 * manager has an AttachmentTable, it queries that table and lets AttachmentSaveSubscriber fill in
 * the location and redraw. On error it records CANCELED or ERROR, redraws, and may report the note
 * as not found.
 */
package app.attachments.subscription;

import app.attachment.download.error.DownloadException;
import app.attachment.db.filter.AttachmentRowsSinceFilter;
import app.attachment.progress.DownloadProgress;
import app.attachment.progress.RequestStatus;
import app.notes.details.ActivityHolderListener;
import app.core.tasksnotes.ui.details.holder.EntityHolder;

import com.garrobex.note.NoteEntity;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

public class AttachmentDownloadSubscriber extends io.reactivex.observers.DisposableObserver<DownloadProgress> {
    public final AttachmentSubscriptionManager manager;
    public final AttachmentState attachment;

    public AttachmentDownloadSubscriber(AttachmentSubscriptionManager manager, AttachmentState attachment) {
        this.manager = manager;
        this.attachment = attachment;
    }

    @Override
    public void onComplete() {
        // SAVED is set before the branch, so both the lookup path and the direct redraw see the
        // final status.
        attachment.state = RequestStatus.SAVED;
        if (attachment.entity != null && attachment.entity.downloadLocation == null &&
                manager.downloader != null) {
            // the download location was not stored, so look it up
            manager.downloader.observe(new AttachmentRowsSinceFilter(attachment.entity.rowId))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new AttachmentSaveSubscriber(manager, attachment));

        } else {
            ((AttachmentsListView) manager.view).updateAttachmentView(attachment);
        }
    }

    @Override
    public void onNext(DownloadProgress progress) {
        attachment.state = progress.requestStatus;
        if (progress.uri != null) {
            // Only a non-null URI overwrites the location, so progress events without a URI keep
            // any earlier value.
            attachment.entity.downloadLocation = progress.uri.toString();
        }
        ((AttachmentsListView) manager.view).updateAttachmentView(attachment);
    }

    @Override
    public void onError(Throwable e) {
        // A DownloadException counts as a cancel: the attachment's stored subscription is disposed
        // so no further progress reaches this row. Any other error is shown as ERROR.
        if (e instanceof DownloadException) {
            attachment.state = RequestStatus.CANCELED;

            if (attachment.subscription != null) {
                if (!attachment.subscription.isDisposed()) {
                    attachment.subscription.dispose();
                }
            }
            attachment.state = RequestStatus.CANCELED;
        } else {
            attachment.state = RequestStatus.ERROR;
        }
        ((AttachmentsListView) manager.view).updateAttachmentView(attachment);

        if (manager.callback != null) {
            // the attachment no longer exists in the store
            ActivityHolderListener listener = (ActivityHolderListener) manager.callback;
            EntityHolder<NoteEntity> holder = listener.activity.entityHolder;
            String msg = e.getMessage();
            // onNotFound runs only for a non-empty message that contains this phrase after
            // lower-casing; other errors only change the row's status.
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(msg) && msg.toLowerCase().contains("the specified object was not found in the store")) {
                holder.onNotFound();
            }
        }
    }
}
