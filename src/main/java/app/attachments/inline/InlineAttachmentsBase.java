/*
 * Adds a progress view to the attachment presenter and carries its state across a saved Bundle:
 * the auto-download flag, the attachment count, the list of attachments not yet downloaded, and
 * whether the view was blocked. restoreState reads these back, restarts the download when the
 * count is positive, and then applies the saved blocked state.
 */
package app.attachments.inline;

import android.os.Bundle;

import app.attachments.subscription.AttachmentLoadUseCase;
import app.attachments.subscription.callbacks.ProgressView;
import app.attachment3.AttachmentDownloader;
import app.richtext.touch.TouchCallbacks;

import com.garrobex.attachment.AttachmentEntity;

import java.util.ArrayList;

public abstract class InlineAttachmentsBase extends AttachmentDownloadPresenter<TouchCallbacks>
{
    public final ProgressView progressView;

    public InlineAttachmentsBase(AttachmentDownloader downloadManager, AttachmentLoadUseCase inlineViewObserver, TouchCallbacks blockableView, ProgressView progressView)
    {
        super(downloadManager, inlineViewObserver, blockableView);
        this.progressView = progressView;
    }

    @Override
    public void restoreState(Bundle restoreInstance)
    {
        this.autoDownloadStarted = restoreInstance.getBoolean("AUTO_DOWNLOAD_STARTED_KEY");
        this.totalAttachments = restoreInstance.getInt("TOTAL_ATTACHMENTS_KEY");
        ArrayList<AttachmentEntity> tmp = restoreInstance.getParcelableArrayList("NOT_DOWNLOADED_ATTACHMENTS_KEY");
        this.attachments = tmp == null ? new ArrayList<>() : tmp;
        // With a count of zero, neither the download nor the update subscription is restarted.
        if (this.totalAttachments > 0) {
            startDownloadIfNeeded();
        }

        // This runs after startDownloadIfNeeded, so the saved flag decides the final state of the
        // view and progress indicators even if the restart showed them.
        boolean blocked = restoreInstance.getBoolean("EDITOR_BLOCKED_KEY", false);
        if (blocked) {
            this.view.onAction();
            this.progressView.showStatus();
            this.progressView.showProgressBar();
        } else {
            this.view.onDismiss();
            this.progressView.hideStatus();
            this.progressView.hideProgressBar();
        }

    }

    @Override
    public void saveState(Bundle saveInstance)
    {
        saveInstance.putBoolean("AUTO_DOWNLOAD_STARTED_KEY", this.autoDownloadStarted);
        saveInstance.putParcelableArrayList("NOT_DOWNLOADED_ATTACHMENTS_KEY", this.attachments);
        saveInstance.putInt("TOTAL_ATTACHMENTS_KEY", this.totalAttachments);
        // The blocked flag is taken from the view's canHandle result.
        saveInstance.putBoolean("EDITOR_BLOCKED_KEY", this.view.canHandle());
    }
}
