/*
 * Click handler that acts only when the list's completedIds set is not empty. It finds every
 * subscribed attachment state whose row id is in that set and enqueues a download for each through
 * the subscription manager's repository.
 */
package app.attachment.list;

import android.view.View;

import app.attachment3.AttachmentInfo;
import app.attachments.subscription.AttachmentState;

import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;
import com.garrobex.tasksnotes.ui.attachments.view.BaseAttachmentsView;

import java.util.ArrayList;
import java.util.HashSet;

public final class DeleteSelectedClickListener implements View.OnClickListener {
    public final BaseAttachmentsView view;

    public DeleteSelectedClickListener(BaseAttachmentsView abstractattachmentsview) {
        view = abstractattachmentsview;
    }

    @Override
    public final void onClick(View view) {
        AttachmentsListView listView = this.view.attachmentsList;
        // With no completed ids the click does nothing, and the attachment list is not scanned.
        if (!listView.multiDownloadableList.completedIds.isEmpty()) {
            DownloadIds multidownloadablelist = listView.multiDownloadableList;
            Iterable iterable = multidownloadablelist.subscriptions.attachments;
            // Matching states are gathered in a first pass, then enqueued in a second, in the
            // order of subscriptions.attachments.
            ArrayList collection = new ArrayList<>();
            for (Object obj : iterable) {
                AttachmentState attachmentState = (AttachmentState) obj;
                HashSet<Long> set = multidownloadablelist.completedIds;
                if (set.contains(attachmentState.entity.rowId)) {
                    collection.add(obj);
                }
            }
            for (AttachmentState attachmentState1 : (ArrayList<AttachmentState>) collection) {
                multidownloadablelist.subscriptions.repository.enqueueDownload(new AttachmentInfo(attachmentState1.entity));
            }
        }
    }
}
