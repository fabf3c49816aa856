/*
 * Display states an attachment row can be put in, each given the entity to show.
 * AttachmentViewHolder implements them by rebinding the row and setting its status text, progress
 * bar, cancel button and overflow menu.
 */
package app.attachments.subscription;

import ews.sync.UploadStatus;

import com.garrobex.attachment.AttachmentEntity;

public interface AttachmentViewCallbacks {

    void dismissMenu();

    void showNoDiskSpace(AttachmentEntity attachment);

    void showDownloading(AttachmentEntity attachment);

    void showUploadState(AttachmentEntity attachment, UploadStatus state);

    void showBlockedFile(AttachmentEntity attachment);

    void showAttached(AttachmentEntity attachment);

    void showDownloadError(AttachmentEntity entity);

    void showUnsupported(AttachmentEntity entity);

    void hideView(AttachmentEntity attachmentEntity);

    void showTapToDownload(AttachmentEntity entity);

    void showWaitDownload(AttachmentEntity entity);

    void showDownloaded(AttachmentEntity entity);
}
