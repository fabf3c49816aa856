/*
 * Binds one attachment row and reacts to taps on it. The constructor finds the row's views, builds
 * the overflow PopupMenu with AttachmentMenuItemListener, and installs the click listeners. A row
 * tap passes the row's tagged AttachmentState to an AttachmentPolicyHandler, whose callbacks
 * download, open or warn through the host cast to AttachmentsListView. Most display callbacks
 * start from bindEntity, which resets icon, name, size and alpha and hides the progress bar,
 * overflow and cancel buttons. Each then turns on only what its state needs. The row's tag must
 * hold an AttachmentState before the first click.
 */
package app.attachments.subscription;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.attachment.policy2.RestrictionPolicy;
import ews.sync.UploadStatus;
import app.gcs2.AppConstants;
import app.attachment3.AttachmentInfo;
import app.attachments.process.AttachmentPolicyHandler;
import app.analytics.AppUtils;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

import androidx.appcompat.widget.PopupMenu;

/**
 * A view holder for an attachment row view. The row's tag holds its
 * {@link AttachmentState}.
 */
public class AttachmentViewHolder implements AttachmentViewCallbacks {

    public final View itemView;
    public final ImageView iconView;
    public final ImageView cancelButton;
    public final ImageView overflowButton;
    public final TextView nameView;
    public final TextView sizeView;
    public final TextView stateView;
    public final AttachmentsHost host;
    public final AttachmentIconMap mimeIcons;

    /**
     * Passed unchanged to each AttachmentPolicyHandler that a row tap creates.
     */
    public final AppConstants.AppType imageLoader;

    public final ProgressBar progressBar;
    public PopupMenu popupMenu;

    public AttachmentViewHolder(View itemView, AttachmentIconMap mimeIcons, AttachmentsHost host, AppConstants.AppType imageLoader) {
        this.itemView = itemView;
        this.mimeIcons = mimeIcons;
        this.host = host;
        this.imageLoader = imageLoader;
        nameView = itemView.findViewById(R.id.attachment_name);
        sizeView = itemView.findViewById(R.id.attachment_size);
        stateView = itemView.findViewById(R.id.attachment_state);
        iconView = itemView.findViewById(R.id.attachment_image);
        overflowButton = itemView.findViewById(R.id.attachment_overflow);
        cancelButton = itemView.findViewById(R.id.attachment_cancel);
        progressBar = itemView.findViewById(R.id.attachment_progress_new);

        this.overflowButton.setOnClickListener(new OverflowClickListener(this));
        this.itemView.setOnClickListener(new AttachmentClickListener());

        // popupMenu has not been assigned yet at this point, so the menu is built exactly once per
        // holder.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(itemView.getContext(), overflowButton);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            // Inflating into the popup's own menu gives showOnlyMenuItem and showDeleteMenuItem
            // the items whose visibility they toggle.
            menuInflater.inflate(R.menu.attachments_overflow_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new AttachmentMenuItemListener(this));
        }
    }

    public class AttachmentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is read at click time, so the tap acts on whichever state was tagged most
            // recently, not one captured at construction.
            AttachmentState attachment = (AttachmentState) itemView.getTag();
            // handle decides from the state which callback below runs. The callbacks only map that
            // outcome to a host action or a toast.
            new AttachmentPolicyHandler(imageLoader) {
                @Override
                public void handleDownloadLocation(AttachmentState attachment) {
                    ((AttachmentsListView) host).downloadAttachment(attachment);
                }

                // Deleted attachments, like not-accepted ones, ignore the tap.
                @Override
                public void handleDeleted(AttachmentState attachment) { }

                @Override
                public void handleSaving(AttachmentState attachment) {
                    // Only non-inline attachments query the downloader, with an AttachmentInfo
                    // built from the entity; inline ones do nothing on tap while saving.
                    if (!attachment.entity.inline) {
                        ((AttachmentsListView) host).subscriptionManager.repository.isDownloading(new AttachmentInfo(attachment.entity));
                    }
                }

                @Override
                public void handleFailed(AttachmentState attachment) {
                    ((AttachmentsListView) host).downloadAttachment(attachment);
                }

                @Override
                public void handleLocal(AttachmentState attachment) {
                    ((AttachmentsListView) host).openAttachment(attachment);
                }

                @Override
                public void handleDefault(AttachmentState attachment) {
                    ((AttachmentsListView) host).downloadAttachment(attachment);
                }

                @Override
                public void handleNotAccepted(AttachmentState attachment) { }

                @Override
                public void handlePending(AttachmentState attachment) {
                    // Same as the saving case: a pending inline attachment does nothing on tap.
                    if (!attachment.entity.inline) {
                        ((AttachmentsListView) host).subscriptionManager.repository.isDownloading(new AttachmentInfo(attachment.entity));
                    }
                }

                @Override
                public void handleRestricted(AttachmentState attachment, RestrictionPolicy restrictionPolicy) {
                    // show restriction warning
                    AppUtils.showToast(v.getContext(), restrictionPolicy.getMessageResId(), Toast.LENGTH_SHORT);
                }

                @Override
                public void handleSaved(AttachmentState attachment) {
                    ((AttachmentsListView) host).openAttachment(attachment);
                }

                @Override
                public void handleNoSpace(AttachmentState attachment) {
                    // No download is started when there is no disk space; the tap only shows the
                    // toast.
                    AppUtils.showToast(v.getContext(), R.string.tasksnotesui_attachment_no_disc_space_toast, Toast.LENGTH_SHORT);
                }

            }.handle(attachment);
        }
    }

    @Override
    public void dismissMenu() {
        // Safe to call before or without a popup; a missing popup is skipped.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    public final String getString(int id) {
        return itemView.getContext().getString(id);
    }

    /**
     * Dims or restores the name, size and state texts together. bindEntity resets them to 1, and
     * the blocked, unsupported and no-space states set 0.5.
     */
    public final void setAllAlpha(float alpha) {
        nameView.setAlpha(alpha);
        stateView.setAlpha(alpha);
        sizeView.setAlpha(alpha);
        stateView.setAlpha(alpha);
        stateView.setAlpha(alpha);
        stateView.setAlpha(alpha);
        stateView.setAlpha(alpha);
    }

    /**
     * Non-inline attachments show the cancel button. Inline ones keep its space (INVISIBLE) but
     * hide it. In this class only the downloading and waiting states call this.
     */
    public final void updateCancelVisibility(AttachmentEntity attachment) {
        if (!attachment.inline) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When deleting is allowed, the menu is cut down to the delete item. Otherwise the whole
     * overflow button is removed with GONE, undoing an earlier showOverflowButton.
     */
    public final void updateOverflowMenu() {
        if (((AttachmentsListView) host).deletingAllowed) {
            showOnlyMenuItem(R.id.menu_attachment_delete_attachment);
        } else {
            overflowButton.setVisibility(View.GONE);
        }
    }

    public final void showOverflowButton() {
        overflowButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the delete item on top of whatever showOnlyMenuItem left visible, and only when the
     * host allows deleting. The pair therefore leaves one chosen item plus delete.
     */
    public final void showDeleteMenuItem() {
        if (((AttachmentsListView) host).deletingAllowed) {
            popupMenu.getMenu().findItem(R.id.menu_attachment_delete_attachment).setVisible(true);
        }
    }

    /**
     * Makes only the item with resId visible and hides all others, including delete. An id not in
     * the menu hides every item.
     */
    public final void showOnlyMenuItem(int resId) {
        Menu menu = popupMenu.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int id = item.getItemId();
            item.setVisible(id == resId);
        }
    }

    public final void bindEntity(AttachmentEntity attachment) {
        // Alpha goes back to 1 so a dimmed earlier state does not carry over into the newly bound
        // one.
        setAllAlpha(1);
        // icon by file extension, or the image icon for inline attachments without a usable type
        int iconRes = AttachmentIconMap.unknownIconRes;
        String extension = org.apache.commons.io.FilenameUtils.getExtension(attachment.name);
        // The extension is lower-cased before lookup, so "PDF" and "pdf" share an icon. An
        // extension with no mapping keeps unknownIconRes.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(extension)) {
            Integer icon = mimeIcons.iconsByExtension.get(extension.toLowerCase());
            if (icon != null) {
                iconRes = icon;
            }
        } else if (attachment.inline
                && (org.apache.commons.lang3.StringUtils.isEmpty(attachment.contentType) || "application/octet-stream".equals(attachment.contentType))) {
            // Reached only when the name has no extension. For example, an inline "photo" with an
            // empty type or application/octet-stream gets the JPEG icon.
            iconRes = AttachmentIconMap.jpegIconRes;
        }
        iconView.setImageDrawable(itemView.getContext().getDrawable(iconRes));
        String name = attachment.name;
        // The same inline, untyped, extensionless condition appends ".jpeg" to the shown name, so
        // "photo" displays as "photo.jpeg". The entity's own name is left unchanged.
        if (attachment.inline &&
                (org.apache.commons.lang3.StringUtils.isEmpty(attachment.contentType) || "application/octet-stream".equals(attachment.contentType))
                && org.apache.commons.lang3.StringUtils.isEmpty(org.apache.commons.io.FilenameUtils.getExtension(attachment.name))) {
            name +=".jpeg";
        }
        nameView.setText(name);

        sizeView.setVisibility(View.VISIBLE);
        Context context = itemView.getContext();
        double size = attachment.size;
        double divisor = 1024.0;
        int sizeFormat;
        // Sizes step by 1024. Below 1024 bytes the raw count is shown. Below 1,048,576 the value
        // is divided by 1024 for KB, and below 1,073,741,824 by 1,048,576 for MB; anything larger
        // is shown in GB. For example, 1,572,864 bytes gives 1.5 with the megabytes format.
        if (size < 1024.0) {
            sizeFormat = com.garrobex.common.ui.R.string.commonui_attachment_bytes;
        } else if (size < 1.048576E06) {
            sizeFormat = com.garrobex.common.ui.R.string.commonui_attachment_kilobytes;
            size /= divisor;
        } else {
            // The divisor switches to 1024³ before the MB test, but only the GB branch divides by
            // it; MB divides by 1024² directly.
            divisor = 1.073741824E09;
            if (size < 1.073741824E09) {
                sizeFormat = com.garrobex.common.ui.R.string.commonui_attachment_megabytes;
                size /= 1.048576E06;
            } else {
                sizeFormat = com.garrobex.common.ui.R.string.commonui_attachment_gigabytes;
                size /= divisor;
            }
        }
        // The double is passed as the format argument, so the string resource decides how many
        // decimals appear.
        sizeView.setText(context.getString(sizeFormat, Double.valueOf(size)));
        // Progress, overflow and cancel start hidden here, and each display state re-enables only
        // what it needs.
        progressBar.setVisibility(View.GONE);
        overflowButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    public final void showStatus(String text) {
        stateView.setVisibility(View.VISIBLE);
        stateView.setText(text);
    }

    /**
     * Shared by the attached state. Server ids starting with ATTACHED_SERVER_ID or FAKE_SERVER_ID
     * get attachedTextId; any other id, or a null one, gets textId.
     */
    private void showState(int textId, int attachedTextId, AttachmentEntity attachment) {
        showOverflowButton();

        if (attachment.serverId != null &&
                (attachment.serverId.startsWith("ATTACHED_SERVER_ID")
                        || attachment.serverId.startsWith("FAKE_SERVER_ID"))) {
            showStatus(getString(attachedTextId));
        } else {
            showStatus(getString(textId));
        }
        updateOverflowMenu();
    }

    @Override
    public void showNoDiskSpace(AttachmentEntity attachment) {
        bindEntity(attachment);
        setAllAlpha(0.5f);
        // The text is set without showStatus, so the state view's visibility is not changed here.
        stateView.setText(getString(R.string.tasksnotesui_attachment_no_disc_space));
        showOverflowButton();
        updateOverflowMenu();
    }

    @Override
    public void showDownloading(AttachmentEntity attachment) {
        bindEntity(attachment);
        showStatus(getString(R.string.tasksnotesui_attachment_downloading));
        // The downloading state is the only one in this class that shows the progress bar.
        progressBar.setVisibility(View.VISIBLE);
        updateCancelVisibility(attachment);
    }

    @Override
    public void showUploadState(AttachmentEntity attachment, UploadStatus state) {
        // ordinals follow the declaration order of UploadStatus
        int ordinal = state.ordinal();
        // Ordinals 0 and 2 show "uploading" and 1 shows "uploaded". Any other ordinal leaves the
        // text as it was. The row is not rebound here.
        if (ordinal == 0 || ordinal == 2) {
            showStatus(getString(R.string.tasksnotesui_attachment_uploading));
        } else if (ordinal == 1) {
            showStatus(getString(R.string.tasksnotesui_attachment_uploaded));
        }
    }

    @Override
    public void showBlockedFile(AttachmentEntity attachment) {
        bindEntity(attachment);
        setAllAlpha(0.5f);
        stateView.setText(getString(R.string.common_attachment_it_blocked_file));
        showOverflowButton();
        updateOverflowMenu();
    }

    @Override
    public void showAttached(AttachmentEntity attachment) {
        bindEntity(attachment);
        showState(R.string.tasksnotesui_attachment_uploaded, R.string.tasksnotesui_attachment_attached, attachment);
    }

    @Override
    public void showDownloadError(AttachmentEntity attachment) {
        bindEntity(attachment);
        showStatus(getString(R.string.tasksnotesui_attachment_download_error));
        showOverflowButton();
        // A failed download offers save-again, plus delete when allowed.
        showOnlyMenuItem(R.id.menu_attachment_save_again);
        showDeleteMenuItem();
    }

    @Override
    public void showUnsupported(AttachmentEntity attachment) {
        bindEntity(attachment);
        setAllAlpha(0.5f);
        stateView.setText(getString(R.string.tasksnotesui_attachment_unsupported_file));
        // The INVISIBLE setting is replaced at once by showOverflowButton. Because
        // updateOverflowMenu runs last, the button ends up visible with only delete when deleting
        // is allowed, and GONE otherwise.
        overflowButton.setVisibility(View.INVISIBLE);
        showOverflowButton();
        updateOverflowMenu();
    }

    @Override
    public void hideView(AttachmentEntity attachment) {
        // INVISIBLE keeps the row's space in the layout, and nothing is rebound.
        itemView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showTapToDownload(AttachmentEntity attachment) {
        bindEntity(attachment);
        showStatus(getString(R.string.tasksnotesui_attachment_tap_to_download));
        showOverflowButton();
        // Tap-to-download offers save, plus delete when allowed.
        showOnlyMenuItem(R.id.menu_attachment_save);
        showDeleteMenuItem();
    }

    @Override
    public void showWaitDownload(AttachmentEntity attachment) {
        bindEntity(attachment);
        showStatus(getString(R.string.tasksnotesui_attachment_wait_download));
        // Waiting shows no progress bar; only the status text and, for non-inline attachments, the
        // cancel button.
        updateCancelVisibility(attachment);
    }

    @Override
    public void showDownloaded(AttachmentEntity attachment) {
        bindEntity(attachment);
        // A downloaded attachment offers save-again, plus delete when allowed.
        showStatus(getString(R.string.tasksnotesui_attachment_downlaoded));
        showOverflowButton();
        showOnlyMenuItem(R.id.menu_attachment_save_again);
        showDeleteMenuItem();
    }

}
