/*
 * Policy for attachments with no restriction. isAllowed is always true and both message methods
 * throw, so callers must check isAllowed before asking for a message.
 */
package app.attachment.policy2;

import com.garrobex.attachment.AttachmentEntity;

public class AllowedPolicy extends RestrictionPolicy {
    @Override
    public boolean isAllowed() {
        return true;
    }

    @Override
    public int getMessageResId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getMessage(AttachmentEntity entity) {
        throw new UnsupportedOperationException();
    }
}
