/*
 * Adds every entity from an emitted list to the list view's add listener in list order, then hides
 * the loading progress once.
 */
package app.attachment.list;

import app.attachments.subscription.view.AddAttachmentListener;
import app.attachments.subscription.view.LoadingDoneListener;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

import java.util.List;

public final class AddedAttachmentsConsumer implements io.reactivex.functions.Consumer {
    public final AttachmentsListView listView;

    public AddedAttachmentsConsumer(AttachmentsListView listView) {
        this.listView = listView;
    }

    @Override
    public final void accept(final Object it) {
        // An empty list adds nothing but still hides progress; a null list throws before progress
        // is hidden.
        for (AttachmentEntity entity : (List<AttachmentEntity>) it) {
            ((AddAttachmentListener) listView.addListener).addAttachment(entity);
        }
        ((LoadingDoneListener) listView.loadingListener).hideProgress();
    }
}
