/*
 * Wraps a BaseAttachmentsView as an ActionHandler, holding only a reference to that view.
 */
package app.attachment.list;

import com.garrobex.tasksnotes.ui.attachments.view.BaseAttachmentsView;

public final class BaseAttachmentsCallbacks implements ActionHandler {
    public final BaseAttachmentsView view;

    public BaseAttachmentsCallbacks(BaseAttachmentsView baseAttachmentsView) {
        this.view = baseAttachmentsView;
    }
}
