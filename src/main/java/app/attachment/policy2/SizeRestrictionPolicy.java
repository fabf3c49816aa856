/*
 * Refusal for an attachment that is too large. isAllowed is always false, and getMessage puts the
 * entity's size next to the limit, read from the AttachmentPolicy in ServiceLocator on each call.
 */
package app.attachment.policy2;

import app.gcs2.ServiceLocator;
import app.gcs.policy.PolicyReader.AttachmentPolicy;

import com.garrobex.attachment.AttachmentEntity;
import com.solmetro.sync.syncadapter.R;

public class SizeRestrictionPolicy extends RestrictionPolicy {

    @Override
    public boolean isAllowed() {
        return false;
    }

    @Override
    public int getMessageResId() {
        return R.string.common_attachment_it_limited_size;
    }

    @Override
    public String getMessage(AttachmentEntity entity) {
        return String.format("IT Policy restricts downloading attachments bigger than %s. Attachment's size: %s",
                ServiceLocator.get(AttachmentPolicy.class).getMaxAttachmentSize(),
                entity.size);
    }
}
