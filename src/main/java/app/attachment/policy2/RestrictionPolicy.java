package app.attachment.policy2;

import com.garrobex.attachment.AttachmentEntity;

/**
 * Represents IT policy restrictions on attachments.
 */
public abstract class RestrictionPolicy {
    /**
     *
     * @return false if any IT policy restriction exists on the attachment.
     */
    public abstract boolean isAllowed();

    /**
     *
     * @return message resource id that can be shown to the user if policy restricts attachment.
     */
    public abstract int getMessageResId();

    /**
     * Text for the given entity; AllowedPolicy throws here instead of returning one.
     */
    public abstract String getMessage(AttachmentEntity entity);
}
