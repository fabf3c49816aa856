package app.attachment.policy;

import app.gcs2.ServiceLocator;
import app.mail.common.policy.attachment.AttachmentsPolicy;

public interface AttachmentFilter {

    /**
     * When false, AttachmentDownloader blocks every entity that is not valid.
     */
    default boolean isEnabled() {
        return ServiceLocator.get(AttachmentsPolicy.class).isAttachmentReceiveAllowed();
    }
}
