/*
 * Base activity that opens one stored item for viewing or editing, lets the user save, delete or
 * discard changes, and then leaves. onPreCreate inflates the layout, asks the subclass for a
 * ContentEditorView, reads the item id from a VIEW or EDIT intent's data URI, and loads the editor
 * with any ContentValues passed by an INSERT intent. Three shared flags, saveInProgress, exiting
 * and deleted, are set by the save, cancel and delete paths so that the final onBackPressed either
 * asks to discard a dirty editor or finishes. Confirmation dialogs are DialogFragments shown under
 * fixed tags, so that their result listeners can be reattached after the activity is recreated.
 */
package com.garrobex.common.ui.contenteditor;

import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;

import app.artifex.AnalyticsTracker;
import app.analytics.AppUtils;
import app.attachments.ui.DirtyColumnsLoader;
import app.attachments.subscription.AttachmentSubscriptionManager;
import app.attachments.subscription.view.AttachmentBarController;
import app.attachments.subscription.view.AttachmentLoaderBase;
import app.editor.fields.BatchLoadCallback;
import app.editor.fields.ContentEditor;
import app.editor.fields.EditorBackClickListener;
import app.editor.fields.EditorCancelCallback;
import app.editor.fields.EditorCloseCallback;
import app.editor.fields.EditorDialogClickListener;
import app.editor.fields.EditorDismissCallback;
import app.editor.fields.EditorFieldDialogClickListener;
import app.editor.fields.EditorRevertCallback;
import app.editor.fields.EditorSaveCallback;
import app.editor.fields.FieldBinding;
import app.editor.fields.ImmediateLoadCallback;
import app.editor.fields.LoadQueue;
import app.editor.fields.LoaderRefreshListener;
import app.editor.fields.LoaderReloadListener;
import app.gcs2.AppLog;
import app.notes.list.AppHelpers;

import com.garrobex.account.AccountManager;
import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.common.ui.R;
import com.garrobex.sync.SyncUtilities;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;
import com.solmetro.utils.unlock.LockableActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Subclasses supply the resource IDs through the constructor and implement createContentEditor and
 * getValuesExtraName. The activity registers itself as a state listener of the editor view it
 * creates.
 */
public abstract class SimpleContentEditorActivity extends LockableActivity
        implements ContentEditorView.StateListener {
    private static final String TAG = "ContentEditorActivity";

    /**
     * The discard dialog is shown under this tag from both confirmDiscard and onBackPressed, and
     * onPreCreate looks it up by this tag after recreation.
     */
    protected static final String F_DISCARD_DIALOG = "simple_content_editor_activity.f_discard_dialog";
    protected static final String F_DELETE_DIALOG = "simple_content_editor_activity.f_delete_dialog";

    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState.
     */
    private static final String SAVED_ITEM_ID_TAG = "saved_item_id_tag";
    private static final String SAVED_EDITOR_TAG = "saved_editor_tag";

    /**
     * Set true only in the save branch of onOptionsItemSelected, just before onBackPressed, so
     * that a still-dirty editor exits without a prompt; every menu selection resets it to false
     * first.
     */
    public boolean saveInProgress;

    /**
     * Stays null unless the intent is VIEW or EDIT with data. For example, a data URI ending in
     * "/42" gives 42, while one ending in a non-numeric segment gives 0. Null and 0 both hide the
     * delete menu item.
     */
    public Long itemId = null;

    public boolean exiting = false;  // true once the user chose to leave without saving
    public boolean deleted = false;  // true if the user deletes the item

    /** Android layout ID of the content editor layout */
    public final int contentLayoutId;
    /** Android ID of the view that holds the ContentEditorView */
    public final int containerId;
    /** Android string ID of item saved message */
    public final int savedMessageId;
    /** Android string ID of item deleted message */
    public final int deletedMessageId;
    /** Android string ID of message asking user to confirm deleting the item */
    public final int confirmStringId;

    /**
     * Created in onPreCreate; most methods below dereference it without a null check, so they rely
     * on onPreCreate having run.
     */
    public ContentEditorView contentEditorView;
    public Toolbar toolbar;

    /**
     * Constructor
     *
     * @param contentLayoutId Android layout ID of the content editor layout
     * @param containerId Android ID of the view that holds the ContentEditorView
     * @param savedMessageId Android string ID of item saved message
     * @param deletedMessageId Android string ID of item deleted message
     * @param confirmStringId Android string ID of message asking user to confirm deleting the item
     */
    public SimpleContentEditorActivity(int contentLayoutId, int containerId, int savedMessageId,
                                       int deletedMessageId, int confirmStringId) {
        // Resource IDs are stored as given and resolved later with getString, showToast or the
        // dialog builders.
        this.contentLayoutId = contentLayoutId;
        this.containerId = containerId;
        this.savedMessageId = savedMessageId;
        this.deletedMessageId = deletedMessageId;
        this.confirmStringId = confirmStringId;
    }

    public abstract ContentEditorView createContentEditor();

    /** @return the name of the "values" extra parameter */
    public abstract String getValuesExtraName();

    /**
     * The order matters: night mode is applied before setContentView, the editor view is attached
     * to its container before it loads, and the activity is added as a listener only after load.
     */
    @Override
    public void onPreCreate(Bundle saved) {
        if (lockController != null) {
            lockController.applyNightMode(saved);
        }
        // The layout must contain the view with containerId, which is cast to ViewGroup below.
        setContentView(contentLayoutId);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            AppHelpers.setupThemedToolbarWithBackButton(this, toolbar);
            // The toolbar's back arrow goes through EditorBackClickListener rather than straight
            // to onBackPressed.
            toolbar.setNavigationOnClickListener(new EditorBackClickListener(this));
            // The listener removes itself once the save menu item exists, so it only colors that
            // item once.
            toolbar.addOnLayoutChangeListener(toolbarLayoutListener);
        }

        // No saved state means a first launch; load receives this so it can tell a fresh start
        // from recreation.
        Bundle args = saved;
        boolean firstCreate = null == args;

        // Create a layout for editing content

        contentEditorView = createContentEditor();
        ((ViewGroup) findViewById(containerId)).addView(contentEditorView);

        // Check the intent type to figure out what we're here to do
        final Intent intent = getIntent();
        final String intentAction = intent.getAction();
        // Only VIEW and EDIT carry an item id. INSERT leaves itemId null and supplies values
        // through getInitialValues instead.
        if (Intent.ACTION_VIEW.equals(intentAction) || Intent.ACTION_EDIT.equals(intentAction)) {
            final String data = intent.getDataString();
            if (null != data) {
                try {
                    Uri intentUri = Uri.parse(data);
                    // A null last segment also makes Long.valueOf throw NumberFormatException, so
                    // it too falls back to 0.
                    itemId = Long.valueOf(intentUri.getLastPathSegment());
                    AppLog.logWarningMessage(this, TAG, "uri=" + intentUri
                            + ", id=" + itemId);
                } catch (NumberFormatException e) {
                    // Not a valid item URI - treat as a new item
                    itemId = 0L;
                }
            } else {
                AppLog.logInfoMessage(this, TAG, "intent.getDataString is null");
            }
        }
        // For any action other than INSERT, the initial values passed here are null.
        contentEditorView.load(this, itemId, firstCreate, getInitialValues(getIntent()));
        contentEditorView.listeners.add(this);

        // resultListener is a plain field that the no-argument constructor sets to null when the
        // fragment manager recreates a dialog, so it must be set again here or the restored
        // dialog's result would reach no one.
        if (null != saved) {
            // Reattach the result listeners of dialogs restored by the fragment manager
            BaseConfirmDialog discardDialog =
                    (BaseConfirmDialog) getSupportFragmentManager().findFragmentByTag(F_DISCARD_DIALOG);
            if (null != discardDialog) {
                discardDialog.resultListener = new EditorDismissCallback(this);
            }

            BaseConfirmDialog deleteDialog =
                    (BaseConfirmDialog) getSupportFragmentManager().findFragmentByTag(F_DELETE_DIALOG);
            if (null != deleteDialog) {
                deleteDialog.resultListener = new EditorRevertCallback(this);
            }
        }
    }

    /**
     * Extract initial values from the incoming intent.
     *
     * @param intent the intent used to start the activity
     * @return the ContentValues found in the intent or null
     */
    public ContentValues getInitialValues(Intent intent) {
        // A value is returned only when the action is INSERT, the extra named by the subclass is
        // present, and it holds ContentValues; any other Parcelable yields null.
        if (Intent.ACTION_INSERT.equals(intent.getAction())) {
            // content passed as a parcelable in the VALUES extra
            String valuesExtraName = getValuesExtraName();
            if (intent.hasExtra(valuesExtraName)) {
                Parcelable parcelable = intent.getParcelableExtra(valuesExtraName);
                if (parcelable instanceof ContentValues) {
                    return (ContentValues)parcelable;
                }
            }
        }

        return null;
    }

    /**
     * Delete the current item.
     */
    public void deleteCurrentItem() {

        // Delete the current item
        if (getIntent().getData() != null) {
            // Deletion only happens when the editor has a content view and the item is not new;
            // otherwise acted stays false and the failure message is shown.
            ContentEditorView editorView = contentEditorView;
            boolean acted = false;
            if (editorView.noContentView == null) {
                ContentEditor editor = editorView.editor;
                // A new item has nothing stored yet to delete
                if (!editor.isNewItem()) {
                    Uri uri = ContentUris.withAppendedId(editor.updateUri, editor.itemId);
                    // Success requires exactly one deleted row. A count of 0, as well as any count
                    // above 1, is logged and reported as a failure.
                    if (editor.activity.getContentResolver().delete(uri, null, null) != 1) {
                        AppLog.logInfoMessage(editor, "ContentEditor", "delete failed");
                    } else {
                        acted = true;
                    }
                }
            }
            String message;
            if (acted) {
                // Setting deleted lets the onBackPressed call below finish without asking to
                // discard the now-removed item's changes.
                deleted = true;
                message = getString(deletedMessageId);
                AnalyticsTracker.recordAdoption("Delete Note in Edit View");
            } else {
                message = getString(R.string.commonui_delete_failed);
            }

            AppUtils.hideKeyboard(this);

            AppUtils.showToastText(getApplicationContext(), message, Toast.LENGTH_LONG);
        }

        // Reached whether or not the intent had data, so the activity always tries to leave after
        // a delete request.
        onBackPressed();
    }

    /**
     * Marks the edit as abandoned before anything else, so the onBackPressed at the end skips the
     * discard prompt. It assumes the editor is an AttachmentLoaderBase whose attachment bar is an
     * AttachmentBarController.
     */
    public final void cancelEdit() {
        exiting = true;
        ContentEditorView editorView = contentEditorView;
        if (editorView != null) {
            ContentEditor contentEditor = editorView.editor;
            if (contentEditor != null) {
                AttachmentLoaderBase editor = (AttachmentLoaderBase) contentEditor;
                if (editor.hasData()) {
                    AttachmentBarController attachmentBar = (AttachmentBarController) editor.attachmentBar;
                    // Remove attachments that were added during this edit
                    if (attachmentBar.hasAttachments()) {
                        AttachmentsListView listView = attachmentBar.listView;
                        // The raw list is cast to AttachmentEntity elements, and each attachment
                        // added in this session is removed through the subscription manager's
                        // repository.
                        List newAttachments = attachmentBar.addedAttachments;
                        AttachmentSubscriptionManager manager = listView.subscriptionManager;
                        for (AttachmentEntity entity : (List<AttachmentEntity>) newAttachments) {
                            AppLog.logDebug("AttachmentSubscriptionManager",
                                    "deleteNewAttachments " + entity.rowId);
                            manager.repository.deleteAttachment(entity);
                        }
                    }
                }
                // Throws NullPointerException if any field binding in the list is null.
                for (FieldBinding field : editor.fieldEditors) {
                    Objects.requireNonNull(field);
                }
            }
        }
        // The keyboard is hidden before leaving so it does not stay over the previous screen.
        AppUtils.hideKeyboard(this);
        onBackPressed();
    }

    /**
     * Confirm whether the user wants to discard changes by exiting the activity.
     */
    public final void confirmDiscard() {
        // A clean editor skips the dialog and cancels straight away; a dirty one waits for the
        // user's answer, which goes to EditorCloseCallback.
        if (contentEditorView.isDirty()) {
            DiscardConfirmDialog confirmDialog = new DiscardConfirmDialog();
            confirmDialog.resultListener = new EditorCloseCallback(this);
            confirmDialog.show(getSupportFragmentManager(), F_DISCARD_DIALOG);
        } else {
            cancelEdit();
        }
    }

    // ContentEditorView.StateListener
    @Override
    public void onStateChanged(ContentEditorView contentEditor, boolean isDirty) {
        // Show a confirmation message when the item is updated
        if (isDirty) {
            // Called for each state change the editor view reports; the saved message shows only
            // when isDirty is true.
            AppUtils.showToast(getApplicationContext(), savedMessageId, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onBackPressed() {
        // A prompt appears only when all four hold. For example, after the save branch sets
        // saveInProgress, a dirty editor still leaves directly, and the same holds after
        // cancelEdit sets exiting or a delete sets deleted.
        if (!deleted && !exiting && contentEditorView.isDirty() && !saveInProgress) {
            // ask whether to discard the changes
            DiscardConfirmDialog confirmDialog = new DiscardConfirmDialog();
            confirmDialog.resultListener = new EditorCancelCallback(this);
            confirmDialog.show(getSupportFragmentManager(), F_DISCARD_DIALOG);
        } else {
            // Getting here could be after Back arrow pressed, check if this was the root activity
            if (isTaskRoot()) {
                // As the task root, finishing alone would leave an empty task entry, so the whole
                // task is removed.
                finishAndRemoveTask();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu visibility is adjusted after inflation, so every item here starts visible.
        getMenuInflater().inflate(R.menu.commonui_details_menu, menu);

        // Hide the delete menu item when creating a new item
        if (itemId == null || itemId == 0) {
            MenuItem item = menu.findItem(R.id.menu_delete);
            if (item != null) {
                item.setVisible(false);
            }
        }

        // Discard menu item is not used
        MenuItem item = menu.findItem(R.id.menu_discard);
        if (item != null) {
            item.setVisible(false);
        }

        // Save visibility depends on the editor's dirty-column binding, so the editor must be a
        // DirtyColumnsLoader.
        item = menu.findItem(R.id.menu_save);
        if (item != null) {
            ContentEditorView editorView = contentEditorView;
            if (editorView != null) {
                boolean visible = false;
                DirtyColumnsLoader editor = (DirtyColumnsLoader) editorView.editor;
                // The value of the "dirty" column binding is read; an empty value or no binding
                // leaves save visible.
                if (editor.dirtyFilter != null) {
                    String dirty = editor.dirtyFilter.value;
                    if (!TextUtils.isEmpty(dirty)) {
                        // Hide save while dirty flag 4 is set
                        try {
                            // Worked examples: a value of "6" gives 6 & 4 = 4, so save stays
                            // hidden, while "3" gives 3 & 4 = 0, so save is shown.
                            if ((Integer.valueOf(dirty).intValue() & 4) == 0) {
                                visible = true;
                            }
                        } catch (NumberFormatException e) {
                            AppLog.emit(14, DirtyColumnsLoader.TAG, editor,
                                    "Failed to convert to integer", e);
                            // A value that is not an integer is logged and treated as if the bit
                            // were clear.
                            visible = true;
                        }
                    } else {
                        visible = true;
                    }
                } else {
                    // With no dirty binding there is nothing to check, so save is shown.
                    visible = true;
                }
                item.setVisible(visible);
            }
        }

        AppHelpers.tintMenuIcons(this, menu);

        // The framework result is returned, so showing the menu is left to the superclass.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if ((contentEditorView != null)) {
            // The editor receives true when the activity is finishing and false when it is
            // destroyed only for recreation.
            contentEditorView.setEditable(isFinishing());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Editor state is read under the same key twice: first through the view's own restore hook
        // and then through restoreState.
        contentEditorView.onRestoreInstanceState(inState.getParcelable(SAVED_EDITOR_TAG));

        // The id is written only when it was non-null, so without the key itemId keeps whatever
        // onPreCreate set.
        if (inState.containsKey(SAVED_ITEM_ID_TAG)) {
            itemId = inState.getLong(SAVED_ITEM_ID_TAG);
        }

        contentEditorView.restoreState(inState.getParcelable(SAVED_EDITOR_TAG));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (itemId != null) {
            outState.putLong(SAVED_ITEM_ID_TAG, itemId);
        }
        // Saved unconditionally, so onRestoreInstanceState can rely on the SAVED_EDITOR_TAG entry.
        outState.putParcelable(SAVED_EDITOR_TAG, contentEditorView.onSaveInstanceState());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset on every selection so that only the save branch below leaves the flag set.
        saveInProgress = false;
        int idMenuItem = item.getItemId();
        // The toolbar home action and the discard item both take the same confirmation path.
        if (idMenuItem == android.R.id.home) {
            confirmDiscard();
            return true;
        } else if (idMenuItem == R.id.menu_discard) {
            confirmDiscard();
            return true;
        } else if (idMenuItem == R.id.menu_delete) {
            int confirmStringId = this.confirmStringId;
            DeleteConfirmDialog dialog = new DeleteConfirmDialog();
            Bundle args = new Bundle();
            // The message ID travels in the fragment arguments, so it survives recreation;
            // DeleteConfirmDialog throws if the arguments are missing.
            args.putInt("confirm_string_id", confirmStringId);
            dialog.setArguments(args);
            dialog.resultListener = new EditorSaveCallback(this);
            dialog.show(getSupportFragmentManager(), F_DELETE_DIALOG);
            return true;
        } else if (idMenuItem == R.id.menu_save) {
            AppUtils.hideKeyboard(this);

            ContentEditorView editorView = contentEditorView;
            // Without a content view nothing is written, but the code still marks a save in
            // progress and leaves.
            if (editorView.noContentView == null) {
                AttachmentLoaderBase editor = (AttachmentLoaderBase) editorView.editor;
                AttachmentBarController attachmentBar = (AttachmentBarController) editor.attachmentBar;
                // Keep attachments that were added during this edit
                if (attachmentBar.hasAttachments()) {
                    AttachmentsListView listView = attachmentBar.listView;
                    List newAttachments = attachmentBar.addedAttachments;
                    AttachmentSubscriptionManager manager = listView.subscriptionManager;
                    // Each attachment added in this session is saved through the repository before
                    // the fields are handled.
                    for (AttachmentEntity entity : (List<AttachmentEntity>) newAttachments) {
                        AppLog.logDebug("AttachmentSubscriptionManager",
                                "deleteNewAttachments " + entity.rowId);
                        manager.repository.saveAttachment(entity);
                    }
                }
                if (editor.isSaveable()) {
                    boolean batched = false;
                    // The scan stops at the first changed binding in the loaded queue.
                    Iterator iterator = editor.loadQueue.loaded.iterator();
                    while (iterator.hasNext()) {
                        if (((FieldBinding) iterator.next()).isChanged()) {
                            batched = true;
                            break;
                        }
                    }
                    // There are three outcomes: any changed binding enqueues a batch callback with
                    // a refresh listener; otherwise a new item with a non-empty loaded queue
                    // enqueues an immediate callback with a reload listener; otherwise the editor
                    // saves directly.
                    if (batched) {
                        LoadQueue queue = editor.loadQueue;
                        LoaderRefreshListener listener = new LoaderRefreshListener(editor);
                        queue.enqueue(new BatchLoadCallback(queue, listener));
                    } else if (!editor.loadQueue.loaded.isEmpty() && editor.isNewItem()) {
                        LoadQueue queue = editor.loadQueue;
                        LoaderReloadListener listener = new LoaderReloadListener(editor);
                        queue.enqueue(new ImmediateLoadCallback(queue, listener));
                    } else {
                        editor.save();
                        if (editor.hasData()) {
                            AppLog.logDebugMessage(editor, "ContentEditor", "Attachment change trigger sync");
                            // Requests a sync for the app's Android account on the named provider
                            // authority, passing the two flags unchanged.
                            SyncUtilities.requestSync(AccountManager.getAndroidAccount(),
                                    "com.garrobex.gd.note.provider", true, false);
                        }
                    }
                } else {
                    // A non-saveable editor is not written; it only notifies its listeners with
                    // false.
                    editor.notifyListeners(false);
                }
            }
            // Set after the save work is queued or done and before onBackPressed, so the dirty
            // check there does not raise the discard prompt.
            saveInProgress = true;
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A dialog to confirm deleting an item. The message shown is passed in the
     * "confirm_string_id" argument.
     */
    public static class DeleteConfirmDialog extends BaseConfirmDialog {

        /**
         * The message comes only from the arguments, and a missing bundle is an error. The
         * positive button reports through EditorDialogClickListener, while the null negative
         * listener simply dismisses the dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AppUtils.hideKeyboard(getActivity());
            Bundle args = this.getArguments();
            if (args == null) {
                throw new IllegalStateException("Fragment " + this
                        + " does not have any arguments.");
            }
            int messageId = args.getInt("confirm_string_id");
            AlertDialog.Builder builder
                    = new AlertDialog.Builder(requireActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(messageId);
            builder.setPositiveButton(R.string.commonui_dialog_button_delete,
                    new EditorDialogClickListener(this));
            builder.setNegativeButton(R.string.commonui_cancel, null);
            return builder.create();
        }
    }

    /**
     * A dialog to confirm discarding changes to the item. The user is asked if they want to
     * discard their recent changes.
     */
    public static class DiscardConfirmDialog extends BaseConfirmDialog {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The keyboard is hidden first so it does not cover the dialog.
            AppUtils.hideKeyboard(getActivity());

            AlertDialog.Builder builder
                    = new AlertDialog.Builder(
                    requireActivity());
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(R.string.commonui_discard_confirm);
            // Only the positive button reports a result; cancelling just dismisses.
            builder.setPositiveButton(R.string.commonui_dialog_button_discard,
                    new EditorFieldDialogClickListener(this));
            builder.setNegativeButton(R.string.commonui_cancel, null);

            return builder.create();
        }

    }

    /**
     * Base class of the confirmation dialogs, holding the listener for their result.
     */
    public static abstract class BaseConfirmDialog extends DialogFragment {
        /** Listener to pass dialog results to */
        public DialogResultListener resultListener;

        /**
         * Constructor
         */
        public BaseConfirmDialog() {
            // The fragment manager recreates dialogs through this no-argument constructor, which
            // is why owners must set resultListener again.
            super();
            resultListener = null;
        }

        /**
         * Hook for clients to be updated with the dialog's result.
         */
        public interface DialogResultListener {

            /**
             * Invoked with the dialog that reports its result.
             *
             * @param dialog the dialog reporting the result
             */
            void onResult(BaseConfirmDialog dialog);
        }
    }

    /**
     * Layout changes can happen before the menu is inflated, so the listener keeps waiting until
     * the save item view exists.
     */
    public View.OnLayoutChangeListener toolbarLayoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            View saveMenuItem = findViewById(R.id.menu_save);

            // Wait until the save menu item has been laid out
            if (saveMenuItem != null) {
                // A save item that appears in a form other than ActionMenuItemView is left
                // uncolored, but the listener is still removed.
                if (saveMenuItem instanceof ActionMenuItemView) {
                    int color = AppHelpers.resolveThemeColor(SimpleContentEditorActivity.this, R.attr.colorCommonText);
                    ((ActionMenuItemView) saveMenuItem).setTextColor(color);
                }
                toolbar.removeOnLayoutChangeListener(this);
            }
        }
    };
}
