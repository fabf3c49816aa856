/*
 * Callable that reads the whole file behind a Uri into memory and wraps the bytes in
 * AttachmentData. The list view then creates an attachment from them with the given upload config,
 * and that result is returned.
 */
package app.attachment.list;

import android.net.Uri;

import app.attachment.download.error.InsufficientSpaceException;
import app.attachment4.AttachmentData;
import app.attachment4.AttachmentFiles;
import app.attachment4.UploadConfig;

import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

import java.util.concurrent.Callable;

public final class AttachFromUriTask implements Callable {
    public final UploadConfig config;
    public final AttachmentsListView listView;
    public final Uri uri;

    public AttachFromUriTask(AttachmentsListView listView, Uri uri, UploadConfig uploadConfig) {
        this.listView = listView;
        this.uri = uri;
        this.config = uploadConfig;
    }

    @Override
    public final Object call() throws InsufficientSpaceException {
        // The result of createAttachment is returned as is; the declared
        // InsufficientSpaceException passes out of call() to whoever runs the task.
        return this.listView.createAttachment(new AttachmentData(AttachmentFiles.readFileBytes(this.uri)), config);
    }
}
