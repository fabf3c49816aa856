/*
 * Click handler that acts only when the list's pendingIds set is not empty. It finds each
 * subscribed attachment state whose row id is in that set and subscribes that state to a retried
 * download.
 */
package app.attachment.list;

import android.view.View;

import app.attachment3.AttachmentInfo;
import app.attachments.subscription.AttachmentState;
import app.attachments.subscription.AttachmentSubscriptionManager;

import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;
import com.garrobex.tasksnotes.ui.attachments.view.BaseAttachmentsView;

import java.util.ArrayList;
import java.util.HashSet;

public final class DownloadAllClickListener implements View.OnClickListener {
    public final BaseAttachmentsView view;

    public DownloadAllClickListener(BaseAttachmentsView abstractattachmentsview) {
        view = abstractattachmentsview;
    }

    @Override
    public final void onClick(View view) {
        AttachmentsListView listView = this.view.attachmentsList;
        // No pending ids means no scan and no effect.
        if (!listView.multiDownloadableList.pendingIds.isEmpty()) {
            DownloadIds multidownloadablelist = listView.multiDownloadableList;
            Iterable iterable = multidownloadablelist.subscriptions.attachments;
            ArrayList collection = new ArrayList<>();
            // Membership is by entity row id; states whose id is absent from pendingIds are left
            // untouched.
            for (Object obj : iterable) {
                AttachmentState attachmentState = (AttachmentState) obj;
                HashSet<Long> set = multidownloadablelist.pendingIds;
                if (set.contains(attachmentState.entity.rowId)) {
                    collection.add(obj);
                }
            }
            for (AttachmentState attachmentState1 : (ArrayList<AttachmentState>) collection) {
                AttachmentSubscriptionManager attachmentsubscriptionmanager = multidownloadablelist.subscriptions;
                AttachmentInfo attachmentinfo = new AttachmentInfo(attachmentState1.entity);
                // The stream returned by retryDownload is handed to subscribe together with the
                // original state, one call per matching attachment, in subscriptions.attachments
                // order.
                attachmentsubscriptionmanager.subscribe(attachmentState1, attachmentsubscriptionmanager.repository.retryDownload(attachmentinfo));
            }
        }
    }
}
