/*
 * RxJava mapping step that turns one Uri into an AttachmentEntity via the list view, then removes
 * that Uri from the view's shared urisToBeAdded set and logs how many remain.
 */
package app.attachment.list;

import android.net.Uri;

import app.attachment.download.error.InsufficientSpaceException;
import app.attachment4.AttachmentFiles;
import app.attachment4.UploadConfig;
import app.gcs2.AppLog;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

public final class AttachUriFunction implements io.reactivex.functions.Function {
    public final UploadConfig config;
    public final AttachmentsListView listView;

    public AttachUriFunction(AttachmentsListView listView, UploadConfig config) {
        this.listView = listView;
        this.config = config;
    }

    @Override
    public final Object apply(final Object it) throws InsufficientSpaceException {
        Uri uri = (Uri) it;
        // Creation, removal and the size read all run under the lock on urisToBeAdded, so code
        // locking the same object sees the Uri and the count change together.
        synchronized (listView.urisToBeAdded) {
            AttachmentEntity entity = listView.createAttachment(AttachmentFiles.buildAttachmentData(listView.getContext().getContentResolver(), uri), config);
            // Reached only if createAttachment returns; if it throws, the Uri stays in the pending
            // set.
            listView.urisToBeAdded.remove(uri);
            AppLog.debug(listView, "AddAttachments", "Uri was added, still to be added " + listView.urisToBeAdded.size());
            return entity;
        }
    }
}
