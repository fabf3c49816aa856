/*
 * Handles a failed attachment add in an RxJava error path. It clears the global adding flag,
 * refreshes the empty state and hides progress, and it shows a no-disk-space toast only for
 * InsufficientSpaceException.
 */
package app.attachment.list;

import app.analytics.AppUtils;
import app.attachment.download.error.InsufficientSpaceException;
import app.attachments.subscription.view.LoadingDoneListener;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;

import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

public final class AddAttachmentsErrorHandler implements io.reactivex.functions.Consumer {
    public final AttachmentsListView listView;

    public AddAttachmentsErrorHandler(AttachmentsListView listView) {
        this.listView = listView;
    }

    @Override
    public final void accept(final Object it) {
        // The error path mirrors completion by resetting the adding flag and reporting loading
        // done, but it does not restore missing attachments.
        Throwable error = (Throwable) it;
        int i = AttachmentsListView.DEFAULT_VALUE;
        // Cleared first, so the flag is already reset even if a later step throws.
        ServiceLocator.attachmentAddInProgress = false;
        AppLog.debug(listView, "AddAttachments", "onAttachmentException");
        listView.updateEmptyState();
        ((LoadingDoneListener) listView.loadingListener).hideProgress();
        // Other error types end with nothing shown to the user, only the debug log line above,
        // which does not include the error itself.
        if (error instanceof InsufficientSpaceException) {
            AppUtils.showToast(listView.getContext(), R.string.tasksnotesui_attachment_no_disc_space_toast, 0);
        }
    }
}
