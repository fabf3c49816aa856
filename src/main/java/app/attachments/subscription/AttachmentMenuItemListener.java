/*
 * Handles the overflow-menu choices for one attachment row. It reads the row's AttachmentState
 * from the holder's item view tag and drives the host list, cast to AttachmentsListView. Save
 * starts a download, and save-again resets and then downloads. Local delete only resets.
 * Delete-attachment opens an AttachmentDeleteDialog when the host allows deleting.
 */
package app.attachments.subscription;

import android.os.Bundle;
import android.view.MenuItem;

import app.attachment.list.AttachmentDeleteDialog;
import app.attachment.list.AttachmentListHost;

import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

import androidx.appcompat.widget.PopupMenu;

public final class AttachmentMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final AttachmentViewHolder holder;

    @Override public final boolean onMenuItemClick(MenuItem item) {
        AttachmentViewHolder view = holder;
        {
            AttachmentState attachment = (AttachmentState) view.itemView.getTag();
            int id = item.getItemId();
            // Save-again calls the same resetDownload as local delete before requesting a new
            // download, so the order is reset first, then download.
            if (id == R.id.menu_attachment_save) {
                ((AttachmentsListView) view.host).downloadAttachment(attachment);
            } else if (id == R.id.menu_attachment_save_again) {
                ((AttachmentsListView) view.host).resetDownload(attachment);
                ((AttachmentsListView) view.host).downloadAttachment(attachment);
            } else if (id == R.id.menu_attachment_delete_locally) {
                // remove the downloaded file
                ((AttachmentsListView) view.host).resetDownload(attachment);
            } else if (id == R.id.menu_attachment_delete_attachment) {
                {
                    AttachmentsListView host1 = ((AttachmentsListView) view.host);
                    // When deleting is not allowed this choice does nothing, but the method still
                    // reports the click as handled.
                    if (host1.deletingAllowed) {
                        long attachmentId = attachment.entity.rowId;
                        AttachmentDeleteDialog confirmDelete = new AttachmentDeleteDialog();
                        {
                            Bundle args = new Bundle();
                            // The dialog receives only the attachment's row id, stored in its
                            // arguments under ATTACHMENT_ID_KEY.
                            args.putLong("ATTACHMENT_ID_KEY", attachmentId);
                            confirmDelete.setArguments(args);
                        }
                        // The dialog is kept on the host before it is shown, and an
                        // AttachmentListHost wrapping that host is set as its listener.
                        host1.confirmDialog = confirmDelete;
                        {
                            AttachmentListHost onConfirmed = new AttachmentListHost(host1);
                            confirmDelete.listener = onConfirmed;
                        }
                        host1.confirmDialog.show(host1.fragmentManager, "ATTACHMENT_DELETE_DIALOG_TAG");
                    }
                }
            }
            // Every item id, including ones none of the branches match, is reported as handled.
            return true;
        }
    }

    public AttachmentMenuItemListener(AttachmentViewHolder holder) {
        this.holder = holder;
    }
}
