package app.attachment.policy;

import app.core.AttachmentUtils;
import app.gcs2.ServiceLocator;
import app.gcs2.HostChecks;
import app.mail.common.policy.attachment.AttachmentsPolicy;
import lombok.val;

public final class AttachmentPolicyRules extends DefaultAttachmentFilter {

    /**
     * Restricted names are refused before any list check. Validation is passed as false, so the
     * result depends only on the extension list.
     */
    public final boolean isNameAllowed(final String attachFileName) {
        if (HostChecks.isRestricted(attachFileName)) {
            return false;
        }

        val attachmentsPolicy = ServiceLocator.get(AttachmentsPolicy.class);

        val allowedTypes = attachmentsPolicy.getAttachmentFileExtensionOptions();
        val extension = org.apache.commons.io.FilenameUtils.getExtension(attachFileName);
        val validation = attachmentsPolicy.getAttachmentFileExtensions();

        return isAllowed(
                false,
                "whitelist".equals(allowedTypes),
                extension,
                AttachmentUtils.splitCommaList(validation)
        );
    }

    public final int getMaxBlockSize() {
        val getAttachmentsPolicy = ServiceLocator.get(AttachmentsPolicy.class);
        val maxAttachmentSize = getAttachmentsPolicy.getAttachmentsReceiveBlockSizeMax();
        val maxAttachmentSizeNumber = (int) AttachmentUtils.parseSizeLimit(maxAttachmentSize);
        // Capped at 10 * 1024 * 1024 = 10,485,760 bytes even when the policy allows more.
        return Integer.min(maxAttachmentSizeNumber, 10 * 1024 * 1024);
    }


    public final boolean canAccessPhotos() {
        val getAttachmentsPolicy = ServiceLocator.get(AttachmentsPolicy.class);
        val photoAccess = getAttachmentsPolicy.getAttachmentsPhotoAccess();
        // An empty or noAccess setting denies access, as does disabled receiving.
        return isEnabled() && !"noAccess".equals(photoAccess) && !"".equals(photoAccess);
    }
}
