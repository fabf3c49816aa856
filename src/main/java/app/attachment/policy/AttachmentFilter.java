package app.attachment.policy;

import app.mail.common.AppServices;
import app.mail.common.policy.attachment.AttachmentsPolicy;

public interface AttachmentFilter {

    /**
     * When false, AttachmentDownloader blocks every entity that is not valid.
     */
    default boolean isEnabled() {
        return AppServices.get(AttachmentsPolicy.class).isAttachmentReceiveAllowed();
    }
}
