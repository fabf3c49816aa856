/*
 * Observes holder events from the details activity and drives the add-attachment flow on the main
 * thread. Each event carries a collector, a request type and a step, and the step's ordinal picks
 * the branch. Ordinal 1 reports excluded files and then starts a background task:
 * CaptureResultTask when no resize option is remembered, or ResizeTask when one is. The task's
 * consumer posts the holder again with step REQUEST_RESIZE or RESIZE. Ordinal 2 either hands the
 * attachments over or shows a resize picker, and ordinal 3 hands them over with the remembered
 * option. Every handled event ends by setting holderEvents to null.
 */
package app.attachment.details;

import androidx.fragment.app.FragmentManager;

import app.attachment4.ResizeResult;
import app.dialog.items.ItemPickerDialog;
import app.dialog.items.MessageDialogFragment;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;
import com.solmetro.sync.attachment.AddAttachmentHolder;
import com.solmetro.sync.attachment.AttachmentCollector;

public final class AttachmentHolderHandler implements androidx.lifecycle.Observer {

    public final MainDetailsActivity activity;

    public AttachmentHolderHandler(MainDetailsActivity mainDetailsActivity) {
        this.activity = mainDetailsActivity;
    }

    @Override
    public final void onChanged(Object addAttachmentHolder) {
        int ordinal;
        // The cast expects holderEvents to carry only AddAttachmentHolder values, or null.
        AddAttachmentHolder addAttachmentHolder2 = (AddAttachmentHolder) addAttachmentHolder;
        MainDetailsActivity mainDetailsActivity = this.activity;
        if (addAttachmentHolder2 != null) {
            AttachmentCollector attachmentCollector = addAttachmentHolder2.collector;
            int collectorType = addAttachmentHolder2.collectorType;
            Enum step = addAttachmentHolder2.addAttachmentStep;
            // Events without a collector or a step are ignored, and unlike handled events they do
            // not reset holderEvents.
            if (!(attachmentCollector == null || step == null)) {
                String str = MainDetailsActivity.TAG;
                // The step name is written through the error log call for every handled event.
                AppLog.logErrorMessage(mainDetailsActivity, str, step.toString());
                ordinal = step.ordinal();
                if (ordinal == 1) {
                    if (!attachmentCollector.excludedAttachments.isEmpty()) {
                        String string = mainDetailsActivity.getString(R.string.attachment_not_permitted_title_extension);
                        String format = String.format(mainDetailsActivity.getString(R.string.attachment_not_permitted_type_summary),
                                kotlin.collections.CollectionsKt.joinToString(attachmentCollector.excludedAttachments.values(), ", ", "", "", -1, "...", null));
                        MessageDialogFragment messageDialog = new MessageDialogFragment();
                        messageDialog.title = string;
                        messageDialog.message = format;
                        FragmentManager supportFragmentManager = mainDetailsActivity.getSupportFragmentManager();
                        // The dialog's message text also serves as its fragment tag.
                        messageDialog.show(supportFragmentManager, messageDialog.message);
                    }
                    if (attachmentCollector.hasAttachments()) {
                        io.reactivex.functions.Consumer<Object> emptyConsumer = o -> { };
                        io.reactivex.functions.Action emptyAction = () -> { };
                        io.reactivex.functions.Consumer<Throwable> errorConsumer = io.reactivex.plugins.RxJavaPlugins::onError;
                        // With no remembered resize choice, CaptureResultTask may compute a resize
                        // dialog type. Otherwise ResizeTask only sorts type 1 collectors, and the
                        // result comes back as a RESIZE step.
                        if (mainDetailsActivity.lastResize == null) {
                            AppLog.logErrorMessage(mainDetailsActivity, str, " No last chosen attachment resize option");
                            CaptureResultTask captureResultTask = new CaptureResultTask(mainDetailsActivity, collectorType, attachmentCollector);
                            io.reactivex.Observable single = io.reactivex.Observable.fromCallable(captureResultTask);
                            // The task runs on the io scheduler and its result is delivered on the
                            // main thread. The subscription is added to the activity's
                            // disposables, and errors go to RxJavaPlugins.onError.
                            mainDetailsActivity.disposables.add(single.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new RequestResizeConsumer(mainDetailsActivity), errorConsumer, emptyAction, emptyConsumer));
                        } else {
                            AppLog.logErrorMessage(mainDetailsActivity, str,
                                    new StringBuilder("Last chosen attachment resize option ").append(mainDetailsActivity.lastResize.name()).toString());
                            ResizeTask resizeTask = new ResizeTask(mainDetailsActivity, collectorType, attachmentCollector);
                            io.reactivex.Observable single = io.reactivex.Observable.fromCallable(resizeTask);
                            mainDetailsActivity.disposables.add(single.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(new ResizeConsumer(mainDetailsActivity), errorConsumer, emptyAction, emptyConsumer));
                        }
                    } else {
                        // With nothing left to add, the global in-progress flag is cleared and the
                        // resize data is cleaned up, which ends the flow.
                        ServiceLocator.attachmentAddInProgress = false;
                        mainDetailsActivity.cleanUpResizeData();
                    }
                } else if (ordinal == 2) {
                    // Skipped attachments are reported before anything is added.
                    if (!attachmentCollector.skippedAttachments.isEmpty()) {
                        mainDetailsActivity.showNotPermittedDialog(attachmentCollector);
                    }
                    // A dialog type of NONE needs no prompt, so the attachments are handled at
                    // once with a null resize option.
                    if (attachmentCollector.dialogType == ResizeResult.NONE) {
                        mainDetailsActivity.handleAttachments(collectorType, attachmentCollector, null);
                    } else {
                        // The type and collector are stored on the activity's shared holder before
                        // the picker is shown. The next line reads the collector straight back
                        // from there.
                        AddAttachmentHolder addAttachmentHolder3 = mainDetailsActivity.attachmentHolder;
                        addAttachmentHolder3.collectorType = collectorType;
                        addAttachmentHolder3.collector = attachmentCollector;
                        AttachmentCollector attachmentCollector2 = mainDetailsActivity.attachmentHolder.collector;
                        if (attachmentCollector2 != null) {
                            // Ordinal 1 shows the not-permitted picker and ordinal 2 the too-large
                            // picker. Any other value shows nothing, and both pickers share one
                            // fragment tag.
                            int ordinal2 = attachmentCollector2.dialogType.ordinal();
                            if (ordinal2 == 1) {
                                ItemPickerDialog.newInstance(R.string.attachment_not_permitted_title_size,
                                        mainDetailsActivity.buildResizeOptions(ResizeResult.NOT_PERMITTED), false)
                                        .show(mainDetailsActivity.getSupportFragmentManager(), "ATTACHMENT_RESIZE_DIALOG_TAG");
                            } else if (ordinal2 == 2) {
                                ItemPickerDialog.newInstance(R.string.attachment_too_large_title,
                                        mainDetailsActivity.buildResizeOptions(ResizeResult.TOO_LARGE), false)
                                        .show(mainDetailsActivity.getSupportFragmentManager(), "ATTACHMENT_RESIZE_DIALOG_TAG");
                            }
                        }
                    }
                } else if (ordinal == 3) {
                    if (!attachmentCollector.skippedAttachments.isEmpty()) {
                        mainDetailsActivity.showNotPermittedDialog(attachmentCollector);
                    }
                    // Unlike the ordinal 1 branch, an empty collector here only clears the
                    // in-progress flag and leaves the resize data in place.
                    if (attachmentCollector.hasAttachments()) {
                        mainDetailsActivity.handleAttachments(collectorType, attachmentCollector, mainDetailsActivity.lastResize);
                    } else {
                        ServiceLocator.attachmentAddInProgress = false;
                    }
                }
                // Setting null notifies observers again, and this handler ignores that value at
                // its null check. Any later re-delivery also finds null rather than the old event.
                mainDetailsActivity.holderEvents.setValue(null);
            }
        }
    }
}
