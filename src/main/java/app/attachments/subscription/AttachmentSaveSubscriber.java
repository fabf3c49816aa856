/*
 * Receives the attachment rows looked up after a download ends without a known location. It copies
 * each row's download location into the shared state and redraws the row on completion; errors are
 * ignored.
 */
package app.attachments.subscription;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

public class AttachmentSaveSubscriber extends io.reactivex.observers.DisposableObserver<AttachmentEntity> {
    public final AttachmentSubscriptionManager manager;
    public final AttachmentState attachment;

    public AttachmentSaveSubscriber(AttachmentSubscriptionManager manager, AttachmentState attachment) {
        this.manager = manager;
        this.attachment = attachment;
    }

    @Override
    public void onComplete() {
        ((AttachmentsListView) manager.view).updateAttachmentView(attachment);
    }

    @Override
    public void onNext(AttachmentEntity entity) {
        // Each emitted row overwrites the location, so the last row emitted wins.
        attachment.entity.downloadLocation = entity.downloadLocation;
    }

    @Override
    public void onError(Throwable e) {
    }
}
