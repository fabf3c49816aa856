package com.garrobex.common.ui.contenteditor;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;

import app.attachments.subscription.view.AttachmentBarController;
import app.attachments.subscription.view.AttachmentLoaderBase;
import app.editor.fields.ContentEditor;
import app.editor.fields.FieldBinding;
import app.gcs2.AppLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Common base class for content editor views. This class is intended for loading
 * UI and managing the content editors.
 */
public abstract class ContentEditorView extends LinearLayout
        implements View.OnClickListener, ContentEditor.EditorChangeListener {
    /**
     * Interface to be notified of state change of the content editor view.
     */
    public interface StateListener {
        /**
         * Notification callback for when the state of the underlying content
         * editor changes as a result of editing one of its fields.
         * @param view The content editor view whose state has changed.
         * @param dirty True if view contents are different from those it was loaded
         * with; false otherwise.
         */
        public void onStateChanged(ContentEditorView view, boolean dirty);
    }

    /** Content editor instance for this view. */
    public ContentEditor editor = null;

    /** List of state change listeners. */
    public List<StateListener> listeners = new LinkedList<>();

    /** View which contains the layout loaded for content editor fields. */
    public View layoutView;

    /** Text view which displays no content message if it's necessary. */
    public TextView noContentView;

    /**
     * Parameterized constructor.
     * @param context A context for the view.
     * @param attrs A set of attributes for the view.
     */
    public ContentEditorView(Context context, AttributeSet attrs) {
        // getLayoutId runs during construction, before subclass fields are set, so it must not
        // depend on them.
        super(context, attrs);
        layoutView = inflate(context, getLayoutId(), null);
        addView(layoutView);
    }

    /**
     * Parameterized constructor.
     * @param context A context for the view.
     */
    public ContentEditorView(Context context) {
        super(context);
        layoutView = inflate(context, getLayoutId(), null);
        addView(layoutView);
    }

    @Override
    public void onSaved(ContentEditor editor, boolean hasData) {
        // Runs whenever the editor saves, not only after the first load.
        AppLog.logErrorMessage(this, "ContentEditorView", "ContentEditorView.onLoadFinished");

        // The no-content view is created at most once and only when data is missing. Later calls
        // just swap visibility.
        if (!hasData && noContentView == null) {
            noContentView = new TextView(getContext());
            noContentView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            noContentView.setGravity(Gravity.CENTER);
            noContentView.setText(getNoContentId());
            addView(noContentView);
        }

        // The layout view and the no-content view are always shown one at a time.
        if (layoutView != null) {
            layoutView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        }
        if (noContentView != null) {
            noContentView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Callback for after the editor has finished loading and when a field
     * changes as a result of some interaction with the user.
     * @param editor The editor whose field changed.
     * @param dirty A flag indicating whether the editor has changed from its orignal state.
     */
    @Override
    public void onChanged(ContentEditor editor, boolean dirty) {
        // Listeners are called in the order they were added. Adding or removing a listener from
        // within the callback would break this iteration of the LinkedList.
        for(StateListener listener : listeners) {
            listener.onStateChanged(this, dirty);
        }
    }

    /**
     * Create an editor for this view. The editor could be retained if already exists
     * or a new one can be created based on whether this is a new editor
     * (new content) or an existing editor (editing existing content).
     * @param activity An non-{@code null} activity instance for functional UI interactions.
     * @param loaderManager A {@link LoaderManager} for updating the loaders in this
     * view (and its child views if applicable).
     * @param contentId A non-{@code null} content id if reloading an existing editor.
     * A {@code null} id indicates creation of a new editor.
     * @param layoutView A non-{@code null} parent layout view.
     * @return The content editor instance for this view.
     */
    public abstract ContentEditor createEditor(
            AppCompatActivity activity, LoaderManager loaderManager,
            Long contentId, View layoutView);

    /**
     * Initialize this view by loading its layout and creating its editor.
     * @param activity An non-{@code null} activity instance for functional UI interactions.
     * @param contentId A non-{@code null} content id for new or existing content.
     * @param startReload A flag which indicates whether the loader should be started or not.
     * @param values Content values to use, or {@code null} to generate the values from the UI.
     * A {@code null} values indicates fresh UI loading, whereas non-{@code null} values indicates
     * a restored UI state.
     */
    public void load(AppCompatActivity activity, Long contentId,
            boolean startReload, ContentValues values) {
        editor = createEditor(activity,
                LoaderManager.getInstance(activity), contentId, layoutView);

        // load can run again on a retained editor, and this check keeps the view from being
        // registered twice.
        if (!editor.listeners.contains(this)) {
            editor.listeners.add(this);
        }

        // Non-empty values take priority over reloading. An empty ContentValues is handled the
        // same as null.
        if (values != null && values.size() > 0) {
            editor.populateValues(values);
        } else if (contentId != null && startReload) {
            // Only existing items are reloaded; a new item has nothing to load.
            if (!editor.isNewItem()) {
                editor.loaderManager.initLoader(0, null, editor);
            }
        }
    }

    /**
     * Determine whether the editor is still in new item mode.
     * @return {@code True} if the editor is in new item mode; {@code false} otherwise.
     */
    public boolean isLoaded() {
        return editor.isNewItem();
    }

    /**
     * Enables or disables edit mode for all field bindings of the editor.
     */
    public void setEditable(boolean editable) {
        // This requires load to have created the editor first.
        for (FieldBinding fieldBinding : editor.fieldEditors) {
            fieldBinding.setEnabled(editable);
        }
    }

    /**
     * Update the view with selected state.
     * @param stateObj State bundle to restore view state from.
     */
    public void restoreState(Parcelable stateObj) {
        // failMissingState always throws, so a non-Bundle or a Bundle without "content_editor"
        // never gets past these checks.
        if (stateObj instanceof Bundle) {
            if (!((Bundle) stateObj).containsKey("content_editor")) {
                failMissingState();
            }

            Bundle editorState = ((Bundle) stateObj).getBundle("content_editor");
            // The editor must be an AttachmentLoaderBase. Keys read here must match those written
            // by onSaveInstanceState.
            AttachmentLoaderBase attachmentEditor = (AttachmentLoaderBase) editor;
            AppLog.logErrorMessage(attachmentEditor, "ContentEditor", "ContentEditor.onRestoreInstanceState");
            // stateRestored makes the saved id, server id and temp values apply only once per
            // editor, even if restoreState is called again.
            if (editorState != null && !attachmentEditor.stateRestored) {
                // item_id and server_id exist only when the saved editor was not a new item.
                if (editorState.containsKey("item_id")) {
                    attachmentEditor.itemId = editorState.getLong("item_id");
                }
                if (editorState.containsKey("server_id")) {
                    attachmentEditor.syncServerId = editorState.getString("server_id");
                }
                if (editorState.containsKey("temp_values")) {
                    Parcelable tempValues = editorState.getParcelable("temp_values");
                    if (tempValues instanceof Bundle) {
                        Bundle tempBundle = (Bundle) tempValues;
                        for (FieldBinding fieldBinding : attachmentEditor.fieldEditors) {
                            fieldBinding.restoreState(tempBundle);
                        }
                    }
                }
                attachmentEditor.stateRestored = true;
            }

            // Apply an item id that was stored while the view was away.
            ContentEditor.RetainedFragment retainedState = attachmentEditor.retainedFragment;
            // A pending id is applied even when state was already restored. Every field binding is
            // told about it, then the pending slot is cleared.
            if (retainedState.pendingItemId != null) {
                attachmentEditor.itemId = retainedState.pendingItemId;
                for (FieldBinding fieldBinding : attachmentEditor.fieldEditors) {
                    fieldBinding.onItemIdChanged();
                }
                retainedState.pendingItemId = null;
            }

            AttachmentBarController attachmentBar = (AttachmentBarController) attachmentEditor.attachmentBar;
            // A missing attachment list becomes an empty list, so the bar never holds null after a
            // restore.
            if (editorState.containsKey("attachment_list_values")) {
                attachmentBar.attachments = editorState.getParcelableArrayList("attachment_list_values");
            } else {
                attachmentBar.attachments = new ArrayList<>();
            }
            // The expanded flag is taken and attachments are shown only once. Later calls just
            // replace the list.
            if (!attachmentBar.loaded) {
                attachmentBar.expanded = editorState.getBoolean("task_details_activity.attachment_expanded_key");
                attachmentBar.setAttachments(attachmentBar.attachments);
                attachmentBar.loaded = true;
            }
        } else {
            failMissingState();
        }
    }

    /**
     * Populate the specified view with data for the specified content editor.
     * @param values The non-{@code null} content values for the editor initialization.
     */
    public void setValues(ContentValues values) {
        editor.populateValues(values);
    }

    /**
     * Retrieve a pointer to the {@link ContentEditor} assigned to this view.
     * @return A valid pointer to the {@link ContentEditor} instance or {@code null} if
     * the {@link ContentEditor} was not created for this view.
     */
    public ContentEditor getEditor() {
        return editor;
    }

    /**
     * Error callback for missing state for restore.
     */
    public final void failMissingState() {
        // This always throws, so code after a call to it in the same branch does not run.
        throw new IllegalStateException("Something went wrong. Missing restore state. Check" +
                " subclass's implementation.");
    }

    /**
     * Callback to inspect if current state is dirty - should be saved.
     * @return True if current state is dirty and should be saved; false otherwise.
     */
    @Override
    public boolean isDirty() {
        // Dirty means the editor reports it can be saved.
        return editor.isSaveable();
    }

    //
    // Implements OnClickListener
    //
    @Override
    public void onClick(View view) {
        AppLog.logErrorMessage(this, "ContentEditorView", "ContentEditorView.onClick");

        if (!layoutView.hasWindowFocus()) {
            return;
        }
    }

    /**
     * String resource shown in the no-content view when the editor has no data.
     */
    abstract public int getNoContentId();
    /**
     * This is called from both constructors, before subclass fields are initialized.
     */
    abstract public int getLayoutId();

    //
    // Overridden to restore instance state from parcelable object.
    //
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof  Bundle) {
            // Expects the Bundle built by onSaveInstanceState. Only the "super" part is restored
            // here; the editor state is applied through restoreState.
            if (!((Bundle) state).containsKey("super")) {
                failMissingState();
            }

            super.onRestoreInstanceState(((Bundle) state).getParcelable("super"));
        } else {
           failMissingState();
        }
    }

    //
    // Overridden to save instance state into a parcelable object.
    //
    @Override
    public Parcelable onSaveInstanceState() {
        Bundle viewstate = new Bundle();
        // The parent's state goes under "super" so onRestoreInstanceState can hand it back to
        // LinearLayout.
        viewstate.putParcelable("super", super.onSaveInstanceState());

        AttachmentLoaderBase attachmentEditor = (AttachmentLoaderBase) editor;
        Bundle editorState = new Bundle();
        // A new item has no id to keep, so these keys are left out and restoreState skips them.
        if (!attachmentEditor.isNewItem()) {
            editorState.putLong("item_id", attachmentEditor.itemId);
            editorState.putString("server_id", attachmentEditor.syncServerId);
        }
        Bundle tempValues = new Bundle();
        for (FieldBinding fieldBinding : attachmentEditor.fieldEditors) {
            fieldBinding.saveState(tempValues);
        }
        // Always written, even empty, so restoreState finds a Bundle to give each field binding.
        editorState.putParcelable("temp_values", tempValues);
        AttachmentBarController attachmentBar = (AttachmentBarController) attachmentEditor.attachmentBar;
        // The attachments and expanded flag are saved under the same keys restoreState reads.
        editorState.putParcelableArrayList("attachment_list_values", attachmentBar.attachments);
        editorState.putBoolean("task_details_activity.attachment_expanded_key", attachmentBar.expanded);

        viewstate.putBundle("content_editor", editorState);
        return viewstate;
    }
}
