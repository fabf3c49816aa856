package app.attachment4;

import app.attachment.policy.AttachmentPolicyRules;
import app.attachment.util.AttachmentUtils;

public final class UploadConfig {
    public final long sizeLimit;
    public final String key;
    public final SizeCategory sizeClass;
    public final AttachmentPolicyRules uploadPolicyChecker;
    public final AttachmentUtils spaceChecker;

    public UploadConfig(String key, long sizeLimit,
                        AttachmentPolicyRules uploadPolicyChecker,
                        SizeCategory sizeClass) {
        // Each config builds its own AttachmentUtils, so callers cannot supply one. All fields are
        // final and fixed at construction.
        AttachmentUtils spaceChecker = new AttachmentUtils();
        this.key = key;
        this.sizeLimit = sizeLimit;
        this.sizeClass = sizeClass;
        this.uploadPolicyChecker = uploadPolicyChecker;
        this.spaceChecker = spaceChecker;
    }
}
