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
     * Runs when adding finishes: resets the global adding flag, hides progress, refreshes the list
     * and only then notifies the loading-done listener.
     */
    @Override
    public final void run() {
        int i = AttachmentsListView.INIT_MARKER;
        ServiceLocator.attachmentAddInProgress = false;
        AppLog.debug(listView, "AddAttachments", "onAllAttachmentsAdded()");
        listView.hideProgress();
        listView.refreshAttachments();
        ((LoadingDoneListener) listView.loadingDoneListener).onLoadingDone();
    }
}
