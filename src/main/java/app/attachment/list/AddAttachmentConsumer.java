/*
 * Forwards each entity emitted by an RxJava stream to the list view's add listener, casting the
 * item to AttachmentEntity and the listener to AddAttachmentListener; a mismatched type throws
 * ClassCastException.
 */
package app.attachment.list;

import app.attachments.subscription.view.AddAttachmentListener;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

public final class AddAttachmentConsumer implements io.reactivex.functions.Consumer {
    public final AttachmentsListView listView;

    public AddAttachmentConsumer(AttachmentsListView listView) {
        this.listView = listView;
    }

    @Override
    public final void accept(final Object it) {
        ((AddAttachmentListener) listView.addListener).addAttachment((AttachmentEntity) it);
    }
}
