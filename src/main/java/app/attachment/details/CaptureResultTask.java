/*
 * Prepares a collector for the resize decision, as a Callable whose result is the same collector.
 * For request type 1 it asks the activity to sort the attachments. For type 2 it measures the
 * first attachment as a JPEG against the policy's maximum block size and stores the resulting
 * resize dialog type. Other types return the collector unchanged.
 */
package app.attachment.details;

import android.net.Uri;

import app.attachment4.AttachmentFiles;
import app.attachment4.ImageType;
import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;
import com.solmetro.sync.attachment.AttachmentCollector;

import java.util.concurrent.Callable;

public final class CaptureResultTask implements Callable {

    public final MainDetailsActivity activity;

    public final int requestType;

    public final AttachmentCollector collector;

    public CaptureResultTask(MainDetailsActivity mainDetailsActivity, int i, AttachmentCollector attachmentCollector) {
        this.activity = mainDetailsActivity;
        this.requestType = i;
        this.collector = attachmentCollector;
    }

    @Override
    public final Object call() {
        MainDetailsActivity mainDetailsActivity = this.activity;
        int i = this.requestType;
        AttachmentCollector attachmentCollector = this.collector;
        if (i != 1) {
            if (i == 2) {
                int sizeLimit = mainDetailsActivity.attachmentsPolicy.getMaxBlockSize();
                Uri uri = null;
                if (attachmentCollector.hasAttachments()) {
                    // Only the first URI is measured; a type 2 collector from
                    // AttachmentCollectTask holds at most one.
                    uri = (Uri) attachmentCollector.getAttachmentUris().get(0);
                }
                // An empty collector keeps its existing dialog type.
                if (uri != null) {
                    attachmentCollector.setDialogType(AttachmentFiles.getResizeResult(null, uri, sizeLimit, ImageType.JPEG));
                }
            }
        } else {
            mainDetailsActivity.sortAttachments(attachmentCollector);
        }
        return attachmentCollector;
    }
}
