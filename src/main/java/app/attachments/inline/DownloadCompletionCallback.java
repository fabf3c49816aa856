/*
 * Reacts to the end of an inline download batch by moving to the main thread and resetting the
 * presenter. onResult only posts a task through MainHandler. That task logs completion, replaces
 * the presenter's batch with a fresh, not-running one built from the current attachments list,
 * hides the progress status and bar, and dismisses the blocked view.
 */
package app.attachments.inline;

import android.os.Handler;

import app.artifex.FunctionRunnable;
import app.artifex.MainHandler;
import app.attachment3.InlineImagesDownloadBatch;
import app.gcs2.AppLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DownloadCompletionCallback implements InlineImagesDownloadBatch.CompletionCallback
{

    public final AttachmentDownloadPresenter presenter;

    public DownloadCompletionCallback(AttachmentDownloadPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public void onResult(final InlineImagesDownloadBatch.BatchResult batchResult)
    {
        class InlineDownloadTask extends Lambda<Unit> implements Function0<Unit> {
            @Override
            public Unit invoke()
            {

                AppLog.logErrorMessage(DownloadCompletionCallback.this.presenter, "attachments", "Inlines batch download completed.");
                AttachmentDownloadPresenter presenter = DownloadCompletionCallback.this.presenter;
                // The fresh batch lets a later startDownloadIfNeeded or setEnabled work on an idle
                // batch instead of the finished one.
                presenter.downloadTask = new InlineImagesDownloadBatch(presenter.downloadManager, presenter.attachments);
                EditorInlineAttachments editor = (EditorInlineAttachments) DownloadCompletionCallback.this.presenter;
                editor.progressView.hideStatus();
                editor.progressView.hideProgressBar();
                editor.view.onDismiss();
                return Unit.INSTANCE;
            }

            public InlineDownloadTask() {
                super(0);
            }
        }

        InlineDownloadTask task = new InlineDownloadTask();
        // Posting defers the UI reset even when the batch calls back synchronously, as it does in
        // startDownloadIfNeeded when everything is already stored, so the reset runs after the
        // caller has shown the progress.
        Handler handler = MainHandler.handler;
        handler.post(new FunctionRunnable(task));
    }
}
