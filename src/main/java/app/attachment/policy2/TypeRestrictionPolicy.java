/*
 * Refusal for an attachment whose extension is blocked. isAllowed is always false, and getMessage
 * names the attachment through AppLog.describe instead of printing entity.name directly.
 */
package app.attachment.policy2;

import app.gcs2.AppLog;

import com.garrobex.attachment.AttachmentEntity;
import com.solmetro.sync.syncadapter.R;

public class TypeRestrictionPolicy extends RestrictionPolicy {

    @Override
    public boolean isAllowed() {
        return false;
    }

    @Override
    public int getMessageResId() {
        return R.string.common_attachment_it_limited_type;
    }

    @Override
    public String getMessage(AttachmentEntity entity) {
        return String.format("Attachment %s extension is restricted by IT Policy", AppLog.describe(entity.name));
    }
}
