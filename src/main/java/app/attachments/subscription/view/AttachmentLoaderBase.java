/*
 * Content editor base that ties saving to the attachment bar. hasData is true only when the bar
 * holds attachments added in this edit, and isSaveable also accepts any changed field binding.
 * When an item id is set and the bar has added attachments, each attachment state tracked by the
 * list's subscription manager goes to the repository with that id.
 */
package app.attachments.subscription.view;

import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import app.attachments.subscription.AttachmentState;
import app.attachments.subscription.AttachmentSubscriptionManager;
import app.editor.fields.ContentEditor;
import app.editor.fields.FieldBinding;
import app.gcs2.AppLog;

import java.util.Objects;

public abstract class AttachmentLoaderBase extends ContentEditor {

    /**
     * Must be an AttachmentBarController, because hasData and setItemId cast it. setItemId also
     * expects it to be non-null whenever it is given an id.
     */
    public AttachmentSubscriber attachmentBar;

    /** Set once restoreState has applied the saved id, server id and field values. */
    public boolean stateRestored;

    public AttachmentLoaderBase(AppCompatActivity activity, LoaderManager loaderManager, Uri contentUri, Uri contentItemUri, String[] fields, Long itemId, View contentView) {
        super(activity, loaderManager, contentUri, contentItemUri, fields, itemId, contentView);

    }

    @Override
    public boolean hasData() {
        //noinspection SimplifiableIfStatement
        if (attachmentBar == null) {
            return false;
        }
        return ((AttachmentBarController) attachmentBar).hasAttachments();
    }

    @Override
    public boolean isSaveable() {
        if (hasData()) {
            return true;
        }
        // One changed field binding is enough, even without attachments.
        for (FieldBinding<?> binding : fieldEditors) {
            if (binding.isChanged()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setItemId(Long itemId) {

        // A null id does nothing. Otherwise, for example with id 42 and one added attachment,
        // every state in manager.attachments, not only the added ones, is passed to updateProgress
        // with 42.
        if (itemId != null) {
            long id = itemId;
            AttachmentBarController controller = (AttachmentBarController) attachmentBar;
            if (controller.hasAttachments()) {
                AttachmentSubscriptionManager manager = controller.listView.subscriptionManager;
                Objects.requireNonNull(manager);
                AppLog.logInfo("AttachmentSubscriptionManager", "updateAttachmentWithId " + id);
                for (AttachmentState state : manager.attachments) {
                    manager.repository.updateProgress(state.entity, id);
                }
            }
        }
    }


}
