/*
 * Groups an upload's parent local and server ids, a SizeCategory and policy limits. Each instance
 * builds its own AttachmentUtils instead of receiving one. The constructor takes the server id
 * before the local id, and the limits before the category.
 */
package app.attachment4;

import app.attachment.policy.AttachmentPolicyRules;
import app.attachment.util.AttachmentUtils;

public final class UploadConfig {
    public final long parentLocalId;
    public final String parentServerId;
    public final SizeCategory sizeCategory;
    public final AttachmentPolicyRules limits;
    public final AttachmentUtils storage;

    public UploadConfig(String parentServerId, long parentLocalId,
                        AttachmentPolicyRules limits,
                        SizeCategory sizeCategory) {
        AttachmentUtils storage = new AttachmentUtils();
        this.parentServerId = parentServerId;
        this.parentLocalId = parentLocalId;
        this.sizeCategory = sizeCategory;
        this.limits = limits;
        this.storage = storage;
    }
}
