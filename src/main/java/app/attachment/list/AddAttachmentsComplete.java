package app.attachment.list;

import app.attachments.subscription.view.LoadingDoneListener;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;

import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

public final class AddAttachmentsComplete implements io.reactivex.functions.Action {
    public final AttachmentsListView listView;

    public AddAttachmentsComplete(AttachmentsListView listView) {
        this.listView = listView;
    }

    /**
     * Runs when adding finishes: resets the global adding flag, updates the buttons, restores missing attachments
     * and only then notifies the loading-done listener.
     */
    @Override
    public final void run() {
        int i = AttachmentsListView.DEFAULT_VALUE;
        ServiceLocator.attachmentAddInProgress = false;
        AppLog.debug(listView, "AddAttachments", "onAllAttachmentsAdded()");
        listView.updateEmptyState();
        listView.restoreMissingAttachments();
        ((LoadingDoneListener) listView.loadingListener).hideProgress();
    }
}
