/*
 * A Callable that returns its collector, first having the activity sort the attachments when the
 * request type is 1. Unlike CaptureResultTask, it never computes a resize dialog type, so the
 * collector keeps whatever dialog type it already had.
 */
package app.attachment.details;

import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;
import com.solmetro.sync.attachment.AttachmentCollector;

import java.util.concurrent.Callable;

public final class ResizeTask implements Callable {

    public final MainDetailsActivity activity;

    public final int requestType;

    public final AttachmentCollector collector;

    public ResizeTask(MainDetailsActivity mainDetailsActivity, int i, AttachmentCollector attachmentCollector) {
        this.activity = mainDetailsActivity;
        this.requestType = i;
        this.collector = attachmentCollector;
    }

    @Override
    public final Object call() {
        MainDetailsActivity mainDetailsActivity = this.activity;
        int i = this.requestType;
        AttachmentCollector attachmentCollector = this.collector;
        if (i == 1) {
            mainDetailsActivity.sortAttachments(attachmentCollector);
        }
        return attachmentCollector;
    }
}
