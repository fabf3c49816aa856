/*
 * Mutable per-row record shared by the view holder, menu listener and subscribers: the entity, its
 * latest request status (null until first set) and its current download observer.
 */
package app.attachments.subscription;

import app.attachment.progress.DownloadProgress;
import app.attachment.progress.RequestStatus;

import com.garrobex.attachment.AttachmentEntity;

public class AttachmentState {
    public RequestStatus state = null;
    public AttachmentEntity entity;
    public io.reactivex.observers.DisposableObserver<DownloadProgress> subscription;

    public AttachmentState(AttachmentEntity entity) {
        this.entity = entity;
    }
}
