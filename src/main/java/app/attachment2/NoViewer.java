/*
 * Fallback handler that opens nothing and always returns 2, which AttachmentOpener reports with
 * its cannot-open toast.
 */
package app.attachment2;

import android.content.Context;

import app.attachment.AttachmentHandler;

import com.garrobex.attachment.AttachmentEntity;

public final class NoViewer implements AttachmentHandler {
    public static final NoViewer INSTANCE = new NoViewer();

    @Override
    public final int open(Context context, AttachmentEntity attachment) {
        return 2;
    }
}
