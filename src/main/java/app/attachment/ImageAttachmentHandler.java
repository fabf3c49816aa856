/*
 * Opens an image attachment in ImageViewerActivity, passing its row id and name as extras, and
 * returns 1 instead unless the context is an Activity.
 */
package app.attachment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.gcs2.AppLog;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.viewer.ImageViewerActivity;

public class ImageAttachmentHandler implements AttachmentHandler {
    @Override
    public int open(Context context, AttachmentEntity attachment) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("IMAGE_ATTACHMENT_LOCAL_ID_KEY", attachment.rowId);
        intent.putExtra("IMAGE_ATTACHMENT_NAME_KEY", attachment.name);

        // The intent has no new-task flag, which Android needs to start an activity from a
        // non-Activity context, so such contexts are refused.
        if (context instanceof Activity) {
            context.startActivity(intent);
            return 0; //Result success.
        } else {
            AppLog.logInfoMessage(this, "attachments", "Can't start image viewer from general Context");
            return 1; //Can't find activity from context.
        }
    }
}
