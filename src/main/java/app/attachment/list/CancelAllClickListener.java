package app.attachment.list;

import android.view.View;

import app.attachment3.AttachmentInfo;
import app.attachments.subscription.AttachmentState;

import com.garrobex.tasksnotes.ui.attachments.view.BaseAttachmentsView;

/**
 * Cancels the downloads of the list's rows whose ids are in progress (completedIds).
 */
public final class CancelAllClickListener implements View.OnClickListener {
    public final BaseAttachmentsView view;

    public CancelAllClickListener(BaseAttachmentsView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        DownloadIds ids = view.attachmentsList.multiDownloadableList;
        for (AttachmentState state : ids.subscriptions.attachments) {
            if (ids.completedIds.contains(state.entity.rowId)) {
                ids.subscriptions.repository.cancelDownload(new AttachmentInfo(state.entity));
            }
        }
    }
}
