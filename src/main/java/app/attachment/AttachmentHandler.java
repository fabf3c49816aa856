package app.attachment;

import android.content.Context;

import com.garrobex.attachment.AttachmentEntity;

/**
 * Implementations return 0 on success and a nonzero code otherwise.
 */
public interface AttachmentHandler {

    /**
     * Opens the attachment.
     *
     * @param context from which operations related to attachment opening will be performed.
     * @param attachment to be opened.
     * @return status number to be handled.
     */
    int open(Context context, AttachmentEntity attachment);
}
