/*
 * Blanket refusal for any attachment download. Its resource id and English message are fixed and
 * ignore the attachment passed in.
 */
package app.attachment.policy2;

import com.garrobex.attachment.AttachmentEntity;
import com.solmetro.sync.syncadapter.R;

public class DownloadRestrictionPolicy extends RestrictionPolicy {

    @Override
    public boolean isAllowed() {
        return false;
    }

    @Override
    public int getMessageResId() {
        return R.string.common_attachment_it_limited_download;
    }

    @Override
    public String getMessage(AttachmentEntity entity) {
        return "Downloading attachments is disabled in IT Policy";
    }
}
