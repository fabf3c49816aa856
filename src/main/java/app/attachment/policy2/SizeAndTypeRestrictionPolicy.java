/*
 * Refusal for an attachment that breaks both rules. isAllowed is always false, and the message is
 * built from a new size policy and a new type policy held by each instance.
 */
package app.attachment.policy2;

import com.garrobex.attachment.AttachmentEntity;
import com.solmetro.sync.syncadapter.R;

/**
 * Two restrictions: size and type.
 */
public class SizeAndTypeRestrictionPolicy extends RestrictionPolicy {
    public final RestrictionPolicy sizePolicy = new SizeRestrictionPolicy();
    public final RestrictionPolicy typePolicy = new TypeRestrictionPolicy();


    @Override
    public boolean isAllowed() {
        return false;
    }

    @Override
    public int getMessageResId() {
        return R.string.common_attachment_it_limited_size_and_type;
    }

    @Override
    public String getMessage(AttachmentEntity entity) {
        // The size message, a tab, then the type message, each sub-policy reading its own fields
        // of the same entity.
        return String.format("%s\t%s", sizePolicy.getMessage(entity), typePolicy.getMessage(entity));
    }
}
