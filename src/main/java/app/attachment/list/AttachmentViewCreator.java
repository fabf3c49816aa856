/*
 * RxJava mapping step that builds the row for one attachment state. It inflates the item layout,
 * wraps it in a view holder, tags the view with the state and binds it, then records the holder in
 * the list view's map keyed by AttachmentInfo and returns it.
 */
package app.attachment.list;

import android.view.LayoutInflater;
import android.view.View;

import app.attachment3.AttachmentInfo;
import app.attachments.subscription.AttachmentIconMap;
import app.attachments.subscription.AttachmentState;
import app.attachments.subscription.AttachmentViewHolder;
import app.gcs2.AppConstants;

import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

public final class AttachmentViewCreator implements io.reactivex.functions.Function {
    public final AttachmentsListView listView;

    public AttachmentViewCreator(AttachmentsListView listView) {
        this.listView = listView;
    }

    @Override
    public final Object apply(final Object p1) {
        AttachmentState state = (AttachmentState) p1;
        LayoutInflater inflater = listView.inflater;
        AttachmentIconMap iconMap = listView.attachmentList;
        AppConstants.AppType appType = listView.appType;
        // attachToRoot is false: the list view supplies layout params only, and the row is not
        // added to it here.
        View view = inflater.inflate(R.layout.tasksnotesui_attachment_item, listView, false);
        AttachmentViewHolder holder = new AttachmentViewHolder(view, iconMap, listView, appType);
        // AttachmentViewInserter reads this tag to order rows by name, so it must be set before
        // insertion.
        view.setTag(state);
        listView.bindAttachmentView(holder, state);
        listView.attachmentViews.put(new AttachmentInfo(state.entity), holder);
        return holder;
    }
}
