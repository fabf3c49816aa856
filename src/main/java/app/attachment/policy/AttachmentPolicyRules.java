/*
 * Answers three policy questions, each reading the attachment policy from the service locator on
 * every call. They are whether a file name may be received, the largest block size with a 10 MiB
 * cap, and whether photo access is granted. The name check reuses the inherited extension test in
 * whitelist or blacklist mode.
 */
package app.attachment.policy;

import app.artifex.AttachmentUtils;
import app.gcs2.ServiceLocator;
import app.gcs2.HostChecks;
import app.gcs.policy.PolicyReader.AttachmentPolicy;

public final class AttachmentPolicyRules extends DefaultAttachmentFilter {

    /**
     * Restricted names are rejected first. Passing haveToValidate as false means a name with no
     * extension is always rejected. A name with an extension passes when its presence in the comma
     * list matches whitelist mode, e.g. whitelist "pdf,doc" accepts a.PDF and rejects a.exe.
     */
    public final boolean isNameAllowed(final String attachFileName) {
        if (HostChecks.isRestricted(attachFileName)) {
            return false;
        }

        AttachmentPolicy attachmentsPolicy = ServiceLocator.get(AttachmentPolicy.class);

        String allowedTypes = attachmentsPolicy.getAttachmentFileExtensionOptions();
        String extension = org.apache.commons.io.FilenameUtils.getExtension(attachFileName);
        String validation = attachmentsPolicy.getAttachmentFileExtensions();

        return isAllowed(
                false,
                "whitelist".equals(allowedTypes),
                extension,
                AttachmentUtils.splitCommaList(validation)
        );
    }

    public final int getMaxBlockSize() {
        AttachmentPolicy getAttachmentsPolicy = ServiceLocator.get(AttachmentPolicy.class);
        String maxAttachmentSize = getAttachmentsPolicy.getMaxAttachmentSize();
        // Clamping to 10 MiB (10485760 bytes) before the int cast keeps a larger parsed limit,
        // such as 50 MiB, from overflowing; such a limit yields 10485760.
        int maxAttachmentSizeNumber = (int) Math.min(AttachmentUtils.parseSizeLimit(maxAttachmentSize), 10 * 1024 * 1024);
        return Integer.min(maxAttachmentSizeNumber, 10 * 1024 * 1024);
    }


    public final boolean canAccessPhotos() {
        AttachmentPolicy getAttachmentsPolicy = ServiceLocator.get(AttachmentPolicy.class);
        String photoAccess = getAttachmentsPolicy.getPhotoAccess();
        // Requires attachments to be enabled and a photo access value that is neither noAccess nor
        // empty; a null value passes both string checks.
        return isEnabled() && !"noAccess".equals(photoAccess) && !"".equals(photoAccess);
    }
}
