package app.editor.fields;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.artifex.AnalyticsTracker;
import app.attachments.subscription.view.AttachmentBarController;
import app.attachments.subscription.view.AttachmentLoaderBase;
import app.gcs2.AppConstants;
import app.gcs2.AppLog;

import java.util.ArrayList;

/**
 * Provides loading and saving functionality for content (message, task etc)
 * items. Extend this class to provide access to content provider items and
 * fields.
 */
public abstract class ContentEditor implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Listen for changes in the edited items
     */
    public interface EditorChangeListener {

        /**
         * The editor item has been changed
         *
         * @param editor
         * @param hasChanged
         */
        void onChanged(final ContentEditor editor, final boolean hasChanged);

        /**
         * The editor saved. Any items that have been changed will have been
         * loaded again from the database.
         *
         * @param editor
         * @param wasSaved
         */
        void onSaved(final ContentEditor editor, final boolean wasSaved);
    }

    /**
     * Callback for ready state.
     */
    public interface EditorReadyListener {
        void onReady(final ContentEditor editor);
    }

    /**
     * Retain the item information and refresh views in the event of an activity
     * restart eg. on orientation change.
     */
    public static class RetainedFragment extends Fragment {

        /**
         * Retained item id.
         */
        public Long pendingItemId;

        /**
         * Retained changed/saved state
         */
        public boolean pendingChanged;

        /**
         * Sets up retention of this fragment
         *
         * @param savedInstanceState
         */
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        /**
         * Resets any retained variables
         */
        @Override
        public void onResume() {
            super.onResume();
            pendingChanged = false;
            pendingItemId = null;
        }
    }

    /**
     * Parent activity
     */
    public final AppCompatActivity activity;

    /**
     * The loader id
     */
    private final static int ITEM_LOADER = 0;

    /**
     * Projection (columns) retrieved from loader query
     */
    public final String[] projection;

    /**
     * Uri for adding a new item
     */
    public final Uri insertUri;

    /**
     * Uri for updating an existing item
     */
    public final Uri updateUri;

    /**
     * Item id
     */
    public Long itemId;

    /**
     * Long-lived fragment for retaining pending state target through
     * configuration changes e.g. rotation
     */
    public RetainedFragment retainedFragment;

    /**
     * Loader manager
     */
    public final LoaderManager loaderManager;

    /**
     * Helper bound to this editor
     */
    public final LoadQueue loadQueue;

    /**
     * Tracking changes to an item
     */
    public boolean hasChanges = false;

    /**
     * Field binding implementations
     */
    public final ArrayList<FieldBinding<?>> fieldEditors = new ArrayList<>();

    /**
     * Listeners for actions on the edited item.
     */
    public ArrayList<EditorChangeListener> listeners = new ArrayList<>();

    /**
     * Id value of this object on the server
     */
    public String syncServerId;

    /**
     * Instantiate for a given content type.
     *
     * @param activity       the parent activity
     * @param loaderManager  loader to use for addressing and results
     * @param insert         uri for new item
     * @param update         uri for changes
     * @param projection     item data
     * @param id             item to load
     * @param root           root view for data population
     */
    public ContentEditor(final AppCompatActivity activity, final LoaderManager loaderManager, final Uri insert, final Uri update
            , final String[] projection, final Long id, final View root) {
        // Fields are assigned before initViews so subclass bindings can read the URIs, projection
        // and id. initViews runs only when a root view is given.
        this.activity = activity;
        this.loaderManager = loaderManager;
        this.projection = projection;
        this.insertUri = insert;
        this.updateUri = update;
        this.itemId = id;
        this.loadQueue = new LoadQueue(this);
        if (null != root) {
            initViews(root);
        }
        // The fragment stored under "retained_frag" is reused so pending id and change state
        // survive activity recreation. A new one is added only when none is found, so all editors
        // in one activity share it.
        retainedFragment = (RetainedFragment) this.activity
                .getSupportFragmentManager().findFragmentByTag("retained_frag");
        if (retainedFragment == null) {
            this.retainedFragment = new RetainedFragment();
            final FragmentManager fm = this.activity.getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.add(this.retainedFragment, "retained_frag");
            ft.commit();
        }

    }

    /**
     * Set up bindings from editable views to item fields
     *
     * @param root
     */
    public abstract void initViews(final View root);

    /**
     * The editor has been saved
     */
    public final void notifyListeners(final boolean wasSaved) {
        // notify of the save and whether it was successful
        retainedFragment.pendingItemId = itemId;
        // The id and outcome are stored on the retained fragment before listeners run, so they
        // survive a configuration change that happens during the callbacks.
        retainedFragment.pendingChanged = wasSaved;
        // Listeners get onChanged with the save result here. onSaved is sent only after a reload
        // in onLoadFinished.
        for (final EditorChangeListener listener : listeners) {
            listener.onChanged(this, wasSaved);
        }
    }

    /**
     * Tracks changes for FieldBinding
     */
    public final void trackFieldChange(final FieldBinding<?> fieldBinding) {
        // Maps column names to adoption events. Columns not listed record nothing. The three
        // due-date columns count as one event, and so do the two reminder columns.
        switch (fieldBinding.columnName) {
            case "due_date":
            case "utc_due_date":
            case "sortable_utc_due_date":
                AnalyticsTracker.recordAdoption("Set Due Date");
                break;
            case "importance":
                AnalyticsTracker.recordAdoption("Set Priority");
                break;
            case "reminder_date":
            case "reminder_set":
                AnalyticsTracker.recordAdoption("Set Reminder");
                break;
            case "rrule":
                // The rrule value is written into a scratch ContentValues only to read it back;
                // nothing is stored. A null rule records nothing.
                final ContentValues values = new ContentValues();
                fieldBinding.writeTo(values);
                if (null != values.get("rrule")) {
                    AnalyticsTracker.recordAdoptionWithVersion("Set Recurrence", values.get("rrule").toString());
                }

        }
    }

    /**
     * Updates linked id value
     */
    public abstract void setItemId(final Long id);

    /**
     * @return true if the item is new
     */
    public boolean isNewItem() {
        // A null id means the row has not been inserted yet. save() sets it from the URI the
        // insert returns.
        return null == itemId;
    }

    /**
     * Whether the item is updated even when no field has changed.
     *
     * @return true to update without changed fields
     */
    public abstract boolean hasData();

    /**
     * Set values from the contentValues to fields.
     *
     * @param values
     */
    public void populateValues(final ContentValues values) {
        // Every binding receives the same values and picks its own keys from them.
        for (final FieldBinding<?> f : fieldEditors) {
            f.loadFrom(values);
        }
    }

    /**
     * Whether the editor is ready to save.
     *
     * @return true if can save
     */
    public abstract boolean isSaveable();

    /**
     * Save the item being edited
     */
    public final void save() {
        // Inserts a new item or updates the changed fields of an existing one. It always ends in
        // notifyListeners, even when nothing was written or the item is not saveable.
        boolean result = false;
        final boolean saveable = isSaveable();
        // For a new item every binding is saved and tracked, whether or not it changed.
        if (isNewItem()) {
            if (saveable) {
                result = true;
                final ContentValues values = new ContentValues();
                for (final FieldBinding<?> field : fieldEditors) {
                    field.saveTo(values);
                    trackFieldChange(field);
                }
                // With no values nothing is inserted, yet result stays true and itemId stays null.
                if ((values.size() > 0)) {
                    Uri item = null;
                    // A SecurityException from the provider is logged and handled like a null URI,
                    // so the save reports false.
                    try {
                        item = activity.getContentResolver().insert(insertUri, values);
                    } catch (final SecurityException se) {
                        AppLog.logInfoMessage(this, "ResolverWrapper", se.toString());
                    }
                    if (item == null) {
                        AppLog.logInfoMessage(this, "ContentEditor", "add failed");
                        result = false;
                    } else {
                        try {
                            // The new id is the last path segment of the returned URI, e.g.
                            // .../items/42 gives 42. A non-numeric segment throws before
                            // assignment, so itemId is unchanged and the save reports false.
                            itemId = Long.valueOf(item.getLastPathSegment());
                            setItemId(itemId);
                        } catch (final NumberFormatException nfe) {
                            AppLog.logInfoMessage(this, "ContentEditor", "invalid insert item id:" + item);
                            result = false;
                        }
                    }
                }
            } else {
                result = false;
            }
        } else if (saveable) {
            // Only fields reporting isChanged are written on update.
            final ContentValues values = new ContentValues();
            for (final FieldBinding<?> field : fieldEditors) {
                if (field.isChanged()) {
                    // In the tasks app, subject and body count as edits and other changed fields
                    // go through trackFieldChange. Other apps record only subject and body.
                    if (AppConstants.appType == AppConstants.AppType.TASKS) {
                        switch (field.columnName) {
                            case "subject":
                                AnalyticsTracker.recordAdoption("Edit Title");
                                break;
                            case "body":
                                AnalyticsTracker.recordAdoption("Edit Body");
                                break;
                            default:
                                trackFieldChange(field);
                        }
                    } else {
                        // implement other app analytics here
                        if(field.columnName.equals("subject")){
                            AnalyticsTracker.recordAdoption("Edit Title");
                        } else if (field.columnName.equals("body")){
                            AnalyticsTracker.recordAdoption("Edit Body");
                        }
                    }
                }
                if (field.isChanged()) {
                    field.saveTo(values);
                }
            }
            // The update runs when a field changed or hasData() asks for it. Otherwise result
            // stays false.
            if (values.size() > 0 || hasData()) {
                // The row is addressed by appending itemId to updateUri. Only exactly one affected
                // row counts as success.
                final int changes = activity.getContentResolver().update(ContentUris.withAppendedId(updateUri, itemId), values, null, null);
                result = changes == 1;
                if (!result) {
                    AppLog.logInfoMessage(this, "ContentEditor", "update failed");
                }
            }
        }
        notifyListeners(result);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        AppLog.logErrorMessage(this, "ContentEditor", "ContentEditor.onCreateLoader");
        // A new item has no row to read, so no loader is created for it.
        return isNewItem() ? null : new AttachmentCursorLoader(activity, updateUri, itemId, projection, null, null, null);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> cursorLoader) {
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        AppLog.logErrorMessage(this, "ContentEditor", "ContentEditor.onLoadFinished id=" + loader.getId());
        // Only ITEM_LOADER results are handled. Other ids fall through untouched.
        switch (loader.getId()) {
            case ITEM_LOADER:
                // populate the fields from the cursor
                final boolean loaded = data != null && data.moveToFirst();
                if (loaded) {
                    syncServerId = data.getString(data.getColumnIndex("syncServerId"));
                    for (final FieldBinding<?> field : fieldEditors) {
                        // only attempt to load fields that exist in the query
                        final int columnIndex = data.getColumnIndex(field.columnName);
                        if (columnIndex != -1) {
                            field.readFrom(data);
                        }
                    }
                    //populate attachments
                    AttachmentLoaderBase attachmentLoader = (AttachmentLoaderBase) this;
                    // The loader's attachments are copied into a new list before being handed to
                    // the attachment bar.
                    ArrayList attachments = new ArrayList<>(((AttachmentCursorLoader) loader).attachments);
                    ((AttachmentBarController) attachmentLoader.attachmentBar).setAttachments(attachments);
                }
                if (!listeners.isEmpty()) {
                    for (final EditorChangeListener listener : listeners) {
                        listener.onSaved(this, loaded);
                    }
                }
                this.loaderManager.destroyLoader(ITEM_LOADER);
                break;
        }
    }
}
