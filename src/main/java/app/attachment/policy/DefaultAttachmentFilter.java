/*
 * Supplies the extension test shared by the policy classes and turns the attachment policy into a
 * restriction decision for a media item. decide compares the item's size with the parsed size
 * limit. It also checks the item's extension against the policy's comma list in whitelist or
 * blacklist mode. It then picks one of four restriction results. Policy values are fetched from
 * the service locator on each call.
 */
package app.attachment.policy;

import app.artifex.AttachmentUtils;
import app.policy.Media;
import app.gcs2.ServiceLocator;
import app.gcs.policy.PolicyReader.AttachmentPolicy;
import app.attachment.policy2.AllowedPolicy;
import app.attachment.policy2.RestrictionPolicy;
import app.attachment.policy2.SizeAndTypeRestrictionPolicy;
import app.attachment.policy2.SizeRestrictionPolicy;
import app.attachment.policy2.TypeRestrictionPolicy;
import org.apache.commons.lang3.StringUtils;

public class DefaultAttachmentFilter implements AttachmentFilter {

    /**
     * A non-empty extension is allowed when it is listed (whitelist) or unlisted (blacklist),
     * compared ignoring case. An empty extension passes only when haveToValidate is true. The
     * extension must not be null, since isEmpty is called on it. Example: whitelist, PDF, list
     * {pdf, doc} gives true; blacklist with the same inputs gives false.
     */
    public boolean isAllowed(boolean haveToValidate,
                             boolean isWhiteList,
                             String extension,
                             String[] extensions) {

        //Extension empty?
        boolean extAllow = !extension.isEmpty();

        if (extAllow) {
            //Is allowed extension in white/black list?
            boolean extExist = false;
            for (String ext : extensions) {
                if (extension.equalsIgnoreCase(ext)) {
                    extExist = true;
                    break;
                }
            }
            //is allowed extension
            extAllow = (isWhiteList == extExist);
        }

        boolean isValid;
        // Any non-empty extension makes this false, leaving the result to the list check; only an
        // empty extension with haveToValidate set makes it true.
        if (!StringUtils.isEmpty(extension) || !haveToValidate) {
            isValid = false;
        } else {
            isValid = true;
        }

        return extAllow || isValid;
    }

    /**
     * Size counts as exceeded only when the file is strictly larger than the parsed limit, so a
     * limit of 1000 admits a 1000-byte file but not a 1001-byte one. A null name leaves the type
     * blocked.
     */
    public final RestrictionPolicy decide(final Media file) {
        String strValue = ServiceLocator.get(AttachmentPolicy.class).getMaxAttachmentSize();
        final long fileSize = file.getSize();
        final long maxSize = AttachmentUtils.parseSizeLimit(strValue);
        boolean isSizeExceeded = !(maxSize >= fileSize);
        boolean isTypeAllowed = false;

        if (file.getName() != null) {
            AttachmentPolicy policy = ServiceLocator.get(AttachmentPolicy.class);
            String type = policy.getAttachmentFileExtensionOptions();
            String encodedName = org.apache.commons.io.FilenameUtils.getExtension(file.getName());
            String[] extensionList = AttachmentUtils.splitCommaList(policy.getAttachmentFileExtensions());
            // The file's own validity flag is passed as haveToValidate, so a valid file with no
            // extension counts as an allowed type.
            isTypeAllowed = isAllowed(file.isValid(), "whitelist".equals(type), encodedName, extensionList);
        }

        boolean isTypeBlocked = !isTypeAllowed;
        RestrictionPolicy decision;
        // Both failures give the combined result; otherwise size is tested before type, so an
        // oversized file with an allowed extension gets the size restriction.
        if (isSizeExceeded && isTypeBlocked) {
            decision = new SizeAndTypeRestrictionPolicy();
        } else {
            if (isSizeExceeded) {
                decision = new SizeRestrictionPolicy();
            } else {
                if (isTypeBlocked) {
                    decision = new TypeRestrictionPolicy();
                } else {
                    decision = new AllowedPolicy();
                }
            }
        }
        return decision;
    }
}
