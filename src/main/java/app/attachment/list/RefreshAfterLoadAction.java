/*
 * Action run after the attachments load. It refreshes the list's empty state and, when the list is
 * empty, hides the attachments container through the marker's controller. It also registers the
 * list view once with the upload status tracker.
 */
package app.attachment.list;

import android.view.View;

import app.attachments.subscription.view.AttachmentBarController;
import app.attachments.subscription.view.AttachmentRowListener;

import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;
import com.solmetro.sync.syncadapter.UploadStatusTracker;

import java.util.Map;

public final class RefreshAfterLoadAction implements io.reactivex.functions.Action {
    public final AttachmentsListView listView;
    public final AttachmentsListView.Marker marker;

    public RefreshAfterLoadAction(AttachmentsListView listView, AttachmentsListView.Marker marker) {
        this.listView = listView;
        this.marker = marker;
    }

    @Override
    public final void run() {
        listView.updateEmptyState();
        // With no attachments left, the whole attachments container is hidden; a null marker
        // skips this step.
        if (marker != null) {
            // The marker must be an AttachmentRowListener; any other Marker type fails with
            // ClassCastException.
            AttachmentRowListener rowListener = (AttachmentRowListener) marker;
            AttachmentBarController controller = rowListener.controller;
            int count = listView.getAttachmentsCount();
            if (count == 0) {
                controller.attachmentsView.setVisibility(View.GONE);
            }
        }
        // Register once for upload status updates and deliver the statuses already known
        UploadStatusTracker tracker = listView.uploadStatusTracker;
        // listenerRegistered stays true after the first registration, so later runs do not add the
        // view to listeners again; a null tracker leaves the flag false so a later run can still
        // register.
        if (tracker != null && !listView.listenerRegistered) {
            tracker.listeners.add(listView);
            Map statuses = tracker.uploadStatusMap;
            // A null status map still registers the view but delivers nothing now.
            if (statuses != null) {
                tracker.logUploadStatuses();
                listView.onStatusChanged(statuses);
            }
            listView.listenerRegistered = true;
        }
    }
}
