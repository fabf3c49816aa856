/*
 * RxJava consumer that opens each emitted attachment entity through the shared AttachmentOpener,
 * using the list view's context to do so.
 */
package app.attachment.list;

import app.attachment2.AttachmentOpener;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

public final class OpenAttachmentConsumer implements io.reactivex.functions.Consumer {
    public final AttachmentsListView listView;

    public OpenAttachmentConsumer(AttachmentsListView listView) {
        this.listView = listView;
    }

    @Override
    public final void accept(final Object it) {
        AttachmentOpener.INSTANCE.open(listView.getContext(), (AttachmentEntity) it);
    }
}
