/*
 * Gives implementers a default on/off switch. It reads, on each call through the service locator,
 * whether the attachment policy allows receiving attachments.
 */
package app.attachment.policy;

import app.gcs2.ServiceLocator;
import app.gcs.policy.PolicyReader.AttachmentPolicy;

public interface AttachmentFilter {

    default boolean isEnabled() {
        return ServiceLocator.get(AttachmentPolicy.class).isAttachmentReceiveAllowed();
    }
}
