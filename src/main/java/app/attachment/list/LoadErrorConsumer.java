/*
 * RxJava error consumer that logs a failed attachments-list load as a warning with the throwable
 * and takes no other action.
 */
package app.attachment.list;

import app.gcs2.AppLog;

import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

public final class LoadErrorConsumer implements io.reactivex.functions.Consumer {
    public final AttachmentsListView listView;

    public LoadErrorConsumer(AttachmentsListView listView) {
        this.listView = listView;
    }

    @Override
    public final void accept(final Object it) {
        AppLog.logWarning(listView, "attachments", "Can't load attachments list", (Throwable) it);
    }
}
