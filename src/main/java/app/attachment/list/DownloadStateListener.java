/*
 * Overrides the attachment state callbacks of AttachmentPolicyHandler so that each one updates the
 * attachment view and the row id sets in DownloadIds. Inline attachments only update the view.
 * Download location, default and failed states leave the id only in pendingIds. Saving and pending
 * states leave it only in completedIds. Local, not accepted, restricted, saved and no-space states
 * clear it from both sets.
 */
package app.attachment.list;

import app.attachment.policy2.RestrictionPolicy;
import app.attachments.process.AttachmentPolicyHandler;
import app.attachments.subscription.AttachmentState;
import app.attachments.subscription.AttachmentViewCallbacks;
import app.gcs2.AppConstants;

/**
 * Maps each attachment state callback to a view update. Every callback except handleDeleted leaves
 * a non-inline row id in at most one of the two sets.
 */
public final class DownloadStateListener extends AttachmentPolicyHandler {

    /**
     * Keys its ids by the entity's rowId, not by an attachment id.
     */
    public final DownloadIds downloadIds;

    public final AttachmentViewCallbacks view;

    /**
     * appType is passed only to the base class constructor.
     */
    public DownloadStateListener(AttachmentViewCallbacks attachmentView, DownloadIds multiDownloadableList, AppConstants.AppType appType) {
        super(appType);
        this.view = attachmentView;
        this.downloadIds = multiDownloadableList;
    }

    @Override
    public void handleDownloadLocation(AttachmentState attachmentItem) {
        this.view.showTapToDownload(attachmentItem.entity);
        // Inline attachments never enter either set.
        if (!attachmentItem.entity.inline) {
            long rowId = attachmentItem.entity.rowId;
            this.downloadIds.removeCompleted(rowId);
            this.downloadIds.addPending(rowId);
        }
    }

    @Override
    public void handleDeleted(AttachmentState attachmentItem) {
        this.view.hideView(attachmentItem.entity);
    }

    @Override
    public void handleSaving(AttachmentState attachmentItem) {
        this.view.showDownloading(attachmentItem.entity);
        if (!attachmentItem.entity.inline) {
            long rowId = attachmentItem.entity.rowId;
            // Saving moves the id from pendingIds into completedIds.
            this.downloadIds.completedIds.add(rowId);
            this.downloadIds.removePending(rowId);
        }
    }

    @Override
    public void handleFailed(AttachmentState attachmentItem) {
        this.view.showDownloadError(attachmentItem.entity);
        if (!attachmentItem.entity.inline) {
            long rowId = attachmentItem.entity.rowId;
            // A failure puts the id back in pendingIds, the same end state as
            // handleDownloadLocation.
            this.downloadIds.removeCompleted(rowId);
            this.downloadIds.addPending(rowId);
        }
    }

    @Override
    public void handleLocal(AttachmentState attachmentItem) {
        this.view.showAttached(attachmentItem.entity);
        if (!attachmentItem.entity.inline) {
            long rowId = attachmentItem.entity.rowId;
            // Local attachments end up in neither set.
            this.downloadIds.removeCompleted(rowId);
            this.downloadIds.removePending(rowId);
        }
    }

    @Override
    public void handleDefault(AttachmentState attachmentItem) {
        this.view.showTapToDownload(attachmentItem.entity);
        if (!attachmentItem.entity.inline) {
            long rowId = attachmentItem.entity.rowId;
            // The order differs from handleDownloadLocation, but the result is the same: the id is only in
            // pendingIds.
            this.downloadIds.addPending(rowId);
            this.downloadIds.removeCompleted(rowId);
        }
    }

    @Override
    public void handleNotAccepted(AttachmentState attachmentItem) {
        this.view.showUnsupported(attachmentItem.entity);
        if (!attachmentItem.entity.inline) {
            long rowId = attachmentItem.entity.rowId;
            this.downloadIds.removeCompleted(rowId);
            this.downloadIds.removePending(rowId);
        }
    }

    @Override
    public void handlePending(AttachmentState attachmentItem) {
        this.view.showWaitDownload(attachmentItem.entity);
        if (!attachmentItem.entity.inline) {
            long rowId = attachmentItem.entity.rowId;
            // The waiting state puts the id in completedIds and out of pendingIds, the same end
            // state as handleSaving.
            this.downloadIds.completedIds.add(rowId);
            this.downloadIds.removePending(rowId);
        }
    }

    @Override
    public void handleRestricted(AttachmentState attachmentItem, RestrictionPolicy policyStatus) {
        this.view.showBlockedFile(attachmentItem.entity);
        if (!attachmentItem.entity.inline) {
            long rowId = attachmentItem.entity.rowId;
            // Restricted files are cleared from both sets, like local ones.
            this.downloadIds.removeCompleted(rowId);
            this.downloadIds.removePending(rowId);
        }
    }

    @Override
    public void handleSaved(AttachmentState attachmentItem) {
        this.view.showDownloaded(attachmentItem.entity);
        if (!attachmentItem.entity.inline) {
            long rowId = attachmentItem.entity.rowId;
            // A saved attachment is cleared from both sets, as in handleLocal.
            this.downloadIds.removeCompleted(rowId);
            this.downloadIds.removePending(rowId);
        }
    }

    @Override
    public void handleNoSpace(AttachmentState attachmentItem) {
        this.view.showNoDiskSpace(attachmentItem.entity);
        if (!attachmentItem.entity.inline) {
            long rowId = attachmentItem.entity.rowId;
            // Running out of disk space also clears the id from both sets rather than returning it
            // to pendingIds.
            this.downloadIds.removeCompleted(rowId);
            this.downloadIds.removePending(rowId);
        }
    }
}
