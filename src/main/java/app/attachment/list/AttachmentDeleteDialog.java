/*
 * Asks the user to confirm deleting one attachment, whose id comes from the fragment arguments.
 * When yes is pressed and a listener is set, the handler looks the id up in the host list view's
 * subscription manager. It drops the id from both download sets, removes the row view, marks the
 * entity deleted and removes it through the repository or cancels its download. It then refreshes
 * the list count, the attachment bar and the tasks or notes content URI. Pressing no, or a failed
 * lookup, changes nothing.
 */
package app.attachment.list;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import app.attachment3.AttachmentInfo;
import app.attachments.subscription.AttachmentState;
import app.attachments.subscription.AttachmentSubscriptionManager;
import app.attachments.subscription.AttachmentViewHolder;
import app.attachments.subscription.view.AttachmentBarController;
import app.attachments.subscription.view.AttachmentDeleteListener;
import app.gcs2.AppConstants.AppType;
import app.tasks.provider.TaskContract;

import b.a.notes.db.NotesContract;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

import java.util.Iterator;

public final class AttachmentDeleteDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Read from ATTACHMENT_ID_KEY in onCreate; Bundle.getLong gives 0 when the arguments are
     * missing or lack the key.
     */
    public long attachmentId;

    /**
     * Assigned from outside after creation; while it is null, pressing yes only closes the dialog.
     */
    public DeleteListener listener;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Bundle args = this.getArguments();
        this.attachmentId = args != null ? args.getLong("ATTACHMENT_ID_KEY") : 0L;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        app.analytics.AppUtils.hideKeyboard(getActivity());
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        String title = getString(R.string.tasksnotesui_delete_attachment_title);
        builder.setTitle(title);
        String message = getString(R.string.tasksnotesui_delete_attachment_description);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                AttachmentDeleteDialog deleteDialog = AttachmentDeleteDialog.this;
                DeleteListener deleteListener = deleteDialog.listener;
                if (deleteListener != null) {
                    long id = deleteDialog.attachmentId;
                    // The listener is cast to AttachmentListHost, so any other DeleteListener
                    // implementation throws ClassCastException here.
                    AttachmentsListView listView = ((AttachmentListHost) deleteListener).listView;
                    // A lookup miss ends the handler with no view, entity or content URI change.
                    AttachmentState state = listView.subscriptionManager.findAttachment(id);
                    if (state != null) {
                        // Both the pending and completed sets drop the id; removing an id that is
                        // absent changes nothing.
                        DownloadIds downloadIds = listView.multiDownloadableList;
                        downloadIds.pendingIds.remove(id);
                        downloadIds.completedIds.remove(id);
                        // The row view is looked up under a new AttachmentInfo built from the
                        // entity, and the child view and its map entry are removed only if a
                        // holder is found.
                        AttachmentInfo key = new AttachmentInfo(state.entity);
                        AttachmentViewHolder holder = (AttachmentViewHolder) listView.attachmentViews.get(key);
                        if (holder != null) {
                            listView.removeView(holder.itemView);
                            listView.attachmentViews.remove(key);
                        }
                        AttachmentSubscriptionManager manager = listView.subscriptionManager;
                        // A second lookup of the same id; the entity changes below run only if it
                        // still finds the state.
                        AttachmentState removed = manager.findAttachment(id);
                        if (removed != null) {
                            // The entity is marked deleted and its content location cleared before it
                            // leaves the list, so anything still holding the entity sees it as
                            // deleted.
                            removed.state = null;
                            AttachmentEntity entity = removed.entity;
                            entity.contentLocation = null;
                            entity.deleted = true;
                            // The state leaves the manager's list only after its entity is marked,
                            // and the repository step then decides how the stored data goes.
                            manager.attachments.remove(removed);
                            AttachmentEntity removedEntity = removed.entity;
                            if (removedEntity.isAttachedToServer()) {
                                manager.repository.removeAttachment(removedEntity);
                            } else {
                                String serverId = removedEntity.serverId;
                                // Attachments that were never synced carry a placeholder server id;
                                // the server has no copy, so their file and row go as a local one's do
                                if (serverId != null ? serverId.startsWith("FAKE_SERVER_ID") : false) {
                                    manager.repository.removeAttachment(removedEntity);
                                } else {
                                    // Any other entity only has its download cancelled, keyed by a
                                    // new AttachmentInfo; the repository is not asked to remove
                                    // it.
                                    manager.repository.cancelDownload(new AttachmentInfo(removedEntity));
                                }
                            }
                            AttachmentsListView view = (AttachmentsListView) manager.view;
                            // The count is re-read from the manager's list after the removal, so
                            // the empty state reflects the deletion.
                            view.attachmentsCount = view.subscriptionManager.attachments.size();
                            view.updateEmptyState();
                            // The bar listener is cast to AttachmentDeleteListener, so any other
                            // implementation throws ClassCastException here.
                            AttachmentBarController.DeleteListener barListener = view.deleteListener;
                            if (barListener != null) {
                                long rowId = removed.entity.rowId;
                                AttachmentBarController controller = ((AttachmentDeleteListener) barListener).controller;
                                Iterator<AttachmentEntity> iterator = controller.attachments.iterator();
                                AttachmentEntity found = null;
                                // This scans for the first bar entry whose row id matches the
                                // deleted entity; with no match, the bar and its count stay
                                // unchanged.
                                while (iterator.hasNext()) {
                                    AttachmentEntity next = iterator.next();
                                    if (next.rowId == rowId) {
                                        found = next;
                                        break;
                                    }
                                }
                                if (found != null) {
                                    controller.attachments.remove(found);
                                    // The entry also leaves the added list, so hasAttachments
                                    // never counts an attachment the bar no longer lists.
                                    controller.addedAttachments.remove(found);
                                    controller.updateCount(controller.attachments.size());
                                }
                            }
                        }
                        // After a deletion, a change notification goes to the content URI that
                        // matches the app type.
                        ContentResolver contentResolver = listView.getContext().getContentResolver();
                        AppType appType = listView.appType;
                        int ordinal = appType.ordinal();
                        Uri uri;
                        // Ordinal 1 selects the tasks URI and ordinal 2 the notes URI. Any other
                        // app type throws IllegalStateException, by which point the deletion above
                        // has already been applied.
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw new IllegalStateException("Unknown application type. Has the app been correctly initialized?");
                            }
                            uri = NotesContract.NOTES_URI;
                        } else {
                            uri = TaskContract.TASK_URI;
                        }
                        contentResolver.notifyChange(uri, null);
                    }
                }
            }
        });
        // A null listener on the negative button means pressing no just dismisses the dialog.
        builder.setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener) null);
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * This interface has no methods. The "yes" handler only works with AttachmentListHost.
     */
    public interface DeleteListener {
    }
}
