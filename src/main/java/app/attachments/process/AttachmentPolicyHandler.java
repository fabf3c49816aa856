/*
 * Sorts an attachment state into exactly one abstract handler that subclasses implement. Deleted
 * entities go straight to handleDeleted; the rest must pass at least one of three type filters,
 * then get an allow or restrict decision, then a free-space check. They finally dispatch on the
 * request status or, with no status, on the download location. The filters, app type and utilities
 * are public fields that handle reads on each call.
 */
package app.attachments.process;

import app.artifex.PassThroughAttachmentFilter;
import app.attachment.policy.DefaultAttachmentFilter;
import app.attachment.policy2.AllowedPolicy;
import app.attachment.policy2.RestrictionPolicy;
import app.attachment.progress.RequestStatus;
import app.attachment.util.AttachmentUtils;
import app.attachment3.AttachmentFilter;
import app.attachment3.HtmlAttachmentFilter;
import app.attachment3.ImageAttachmentFilter;
import app.attachments.subscription.AttachmentState;
import app.gcs2.AppConstants;
import app.policy.JpegFile;
import app.policy.Media;

import com.garrobex.attachment.AttachmentEntity;

import org.apache.commons.lang3.StringUtils;

public abstract class AttachmentPolicyHandler {
    /**
     * These three filters are combined with OR in handle, so an entity passes if any one accepts
     * it.
     */
    public AttachmentFilter generalFilter = new PassThroughAttachmentFilter();
    public AttachmentFilter imageFilter = new ImageAttachmentFilter();
    public AttachmentFilter htmlFilter = new HtmlAttachmentFilter();

    /**
     * Consulted only when isEnabled() returns true; otherwise every pre-accepted attachment is
     * allowed.
     */
    public DefaultAttachmentFilter policyFilter = new DefaultAttachmentFilter();

    public AppConstants.AppType appType;

    public AttachmentUtils utils;

    public AttachmentPolicyHandler(AppConstants.AppType appType) {
        this.appType = appType;
        this.utils = new AttachmentUtils();
    }

    public void handle(AttachmentState attachmentState) {
        if (attachmentState.entity.deleted) {
            handleDeleted(attachmentState);
        } else {
            // Short-circuits: later filters run only if earlier ones reject.
            boolean preFilterAccepted = generalFilter.accepts(attachmentState.entity)
                    || imageFilter.accepts(attachmentState.entity)
                    || htmlFilter.accepts(attachmentState.entity);

            if (!preFilterAccepted) {
                handleNotAccepted(attachmentState);
            } else {
                RestrictionPolicy decision;
                // Local attachments in the notes app skip the policy filter and are always allowed.
                if (appType == AppConstants.AppType.NOTES && attachmentState.entity.isAttachedToServer()) {
                    decision = new AllowedPolicy();
                } else {
                    int marker = Media.START;
                    AttachmentEntity entity = attachmentState.entity;
                    // Local attachments without a known type or extension are checked through a wrapper
                    Media descriptor = entity.isAttachedToServer()
                            && (StringUtils.isEmpty(entity.contentType) || "application/octet-stream".equals(entity.contentType))
                            && StringUtils.isEmpty(org.apache.commons.io.FilenameUtils.getExtension(entity.getName()))
                            ? new JpegFile(entity) : entity;
                    if (!policyFilter.isEnabled()) {
                        decision = new AllowedPolicy();
                    } else {
                        // The descriptor is a JpegFile wrapper only when the entity is attached to
                        // the server, has an empty or application/octet-stream content type, and
                        // its name has no extension; otherwise the entity itself is checked.
                        decision = policyFilter.decide(descriptor);
                    }
                }

                if (decision.isAllowed()) {
                    // The space check comes before status dispatch and applies to every status
                    // except SAVED, including null: a PENDING state with no free space goes to
                    // handleNoSpace, not handlePending.
                    if (attachmentState.state != RequestStatus.SAVED && !utils.hasFreeSpace()) {
                        handleNoSpace(attachmentState);
                    } else if (attachmentState.state == null) {
                        // With no status, a non-empty download location containing
                        // LOCAL_ATTACHMENT goes to handleLocal, any other non-empty one to
                        // handleSaved, and a null or empty one to handleDownloadLocation.
                        if (!StringUtils.isEmpty(attachmentState.entity.downloadLocation)) {
                            String location = attachmentState.entity.downloadLocation;
                            if (location != null ? location.contains("LOCAL_ATTACHMENT") : false) {
                                handleLocal(attachmentState);
                            } else {
                                handleSaved(attachmentState);
                            }
                        } else {
                            handleDownloadLocation(attachmentState);
                        }
                    } else {
                        // Dispatch by the position of the status in its enum
                        switch (attachmentState.state.ordinal()) {
                            // Ordinals 0 to 4 map to the pending, saving, saved, failed and
                            // default handlers, so reordering or inserting RequestStatus constants
                            // changes which handler runs; an ordinal above 4 throws
                            // IllegalStateException.
                            case 0: {
                                handlePending(attachmentState);
                                break;
                            }
                            case 1: {
                                handleSaving(attachmentState);
                                break;
                            }
                            case 2: {
                                handleSaved(attachmentState);
                                break;
                            }
                            case 3: {
                                handleFailed(attachmentState);
                                break;
                            }
                            case 4: {
                                handleDefault(attachmentState);
                                break;
                            }
                            default: {
                                throw new IllegalStateException();
                            }
                        }
                    }
                } else {
                    // The decision that refused access is passed on with the state.
                    handleRestricted(attachmentState, decision);
                }
            }
        }
    }

    public abstract void handleDefault(AttachmentState attachmentState);

    /**
     * Called before any filter or policy check, for every deleted entity.
     */
    public abstract void handleDeleted(AttachmentState attachmentState);

    public abstract void handleSaving(AttachmentState attachmentState);

    public abstract void handleFailed(AttachmentState attachmentState);

    public abstract void handleLocal(AttachmentState attachmentState);

    public abstract void handleDownloadLocation(AttachmentState attachmentState);

    /**
     * Called when none of the general, image or HTML filters accepts the entity.
     */
    public abstract void handleNotAccepted(AttachmentState attachmentState);

    public abstract void handlePending(AttachmentState attachmentState);

    public abstract void handleRestricted(AttachmentState attachmentState, RestrictionPolicy policy);

    public abstract void handleSaved(AttachmentState attachmentState);

    public abstract void handleNoSpace(AttachmentState attachmentState);
}
