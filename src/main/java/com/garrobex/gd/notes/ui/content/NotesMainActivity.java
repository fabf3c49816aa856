package com.garrobex.gd.notes.ui.content;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import b.a.drawer.DrawerAdapter;
import b.a.drawer.DrawerSection;
import b.a.drawer.FolderItemDisplay;
import b.a.drawer.UserDetails;
import b.a.notes.db.NotesContract;
import b.a.notes.db.TagUris;
import app.notes.list.AppHelpers;
import app.notes.list.DeleteNotesTask;
import app.notes.list.DrawerOpenListener;
import app.notes.list.DrawerSelectionListener;
import app.notes.list.DrawerToggleListener;
import app.notes.list.FolderManagerListener;
import app.notes.list.LayoutRefreshTask;
import app.notes.list.NoteCursorLoader;
import app.notes.list.NoteListQuery;
import app.notes.list.NoteSelectionController;
import app.notes.list.NotesCardAdapter;
import app.notes.list.NotesGridLayoutManager;
import app.notes.list.NotesSearchListener;
import app.notes.list.PreferenceChangeListener;
import app.notes.list.RefreshGestureListener;
import app.notes.list.SearchCloseListener;
import app.notes.list.SearchOpenListener;
import app.notes.list.SortOrderSelectedListener;
import app.notes.list.StringListAdapter;
import app.notes.list.UiReadyCallback;
import app.notes.list.UndoToastListener;
import app.notes.list.adapter.TasksNotesListAdapter;
import app.drawer.DrawerItemClickListener;
import app.drawer.DrawerFolderListener;
import app.drawer.DrawerToggle;
import app.drawer.NavigationDrawer;
import app.provider.ProviderContract;
import app.search.SearchIndexTable;
import app.settings.about.RegexConstants;
import app.artifex.AnalyticsTracker;
import app.imageresize.ImageResizeSettings;
import app.tags.util.ColorConstants;
import app.tasks.snackbar.SyncSnackbarManager;
import app.gcs2.AppLog;
import app.launcher.AuthorizationManager;
import launcher.notes.NotesMainListener;
import app.profile.ProfileManager;
import email.folders.Folder;
import email.folders.FolderManager;

import com.garrobex.common.ui.content.ActionableToastBar;
import com.garrobex.gd.notes.R;
import com.garrobex.gd.notes.ui.details.NoteDetailsActivity;
import com.garrobex.sync.SyncUtilities;
import com.garrobex.tasksnotes.ui.TasksNotesActivity;
import com.garrobex.tasksnotes.ui.managecategories.CategoryListActivity;
import com.garrobex.tasksnotes.ui.managefolders.FolderListActivity;
import com.solmetro.gd.widget.GDSearchView;
import com.solmetro.utils.Application;
import com.google.android.material.snackbar.BaseTransientBottomBar;

import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import androidx.preference.PreferenceManager;

public class NotesMainActivity extends TasksNotesActivity implements
        NoteSelectionController.SelectionListener,
        LoaderManager.LoaderCallbacks,
        DrawerSection {
    // Receiver intent filters
    public static final IntentFilter PULL_SYNC_FILTER;

    private static final String KEY_SORT_ORDER_TITLE = "sortOrderTitle";
    private static final String KEY_SEARCH_TEXT = "searchText";
    private static final String KEY_FILTER_TYPE = "filterType";
    private static final String KEY_FILTER_VALUE = "filterValue";
    private static final String KEY_FILTER_DELIM = "filterDelim";
    /**
     * Saved state keys are shared between onSaveInstanceState and onCreateUnlocked and must not
     * change while saved bundles may still be restored.
     */
    private static final String KEY_MULTI_SELECTOR_STATE = "notes_content_fragment.is_multi_selecting";
    // Search text box
    public GDSearchView searchView;
    // Onscreen action toasts
    public ActionableToastBar toastBar;
    public SyncSnackbarManager syncBarHelper;
    // Cleared each time the activity resumes
    public boolean needsRefresh;
    // Tracks list of selected notes and enables the action bar mode
    public NoteSelectionController multiSelectHandler;
    // Listener enabled while the activity is resumed
    public UpdateReceiver updateReceiver;
    public FolderManager.FolderListener syncStateListener;
    // Builds the cursor loaders to display note cards
    public NoteListQuery queryBuilder;
    // Listens for shared preference changes
    public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    // Screen elements for empty notes
    public View emptyView;
    public TextView noContentTextView;
    public TextView folderNotSyncedTextView;
    public ImageView noContentIcon;
    public Drawable emptyIconDrawable;
    public Drawable searchEmptyDrawable;
    // Handles note card display and layout
    public RecyclerView recyclerView;
    public NotesCardAdapter notesAdapter;
    public Toolbar toolbar;
    // true if sort direction is ascending
    public boolean isSortAscending = true;
    // Currently selected sort order title
    public String sortOrderTitle;
    public StringListAdapter sortAdapter;
    /**
     * Tracks if search mode is engaged
     */
    public boolean isSearching;
    /**
     * Tracks search query for recreating searcher after rotation
     */
    public String searchText;
    /**
     * Tracks filter text and location for recreating after rotation
     */
    public String filterType;
    public String filterValue;
    public String filterDelim;

    /**
     * User shown in the navigation drawer header
     */
    public final UserDetails sortHolder;

    /**
     * Tracks if multi-select mode is active
     */
    public boolean isMultiSelecting = false;

    static {
        // UpdateReceiver compares against this same action string, so the two must change
        // together.
        PULL_SYNC_FILTER = new IntentFilter("com.solmetro.sync.connection.PullSyncing");
    }

    public NotesMainActivity() {
        super();

        sortHolder = new UserDetails();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final NoteListQuery query = queryBuilder;
        final StringBuilder selection = new StringBuilder();
        // Arguments are rebuilt from scratch on every loader creation, so a reload never reuses
        // stale values.
        query.selectionArgs = new ArrayList<>();
        // Leave out notes waiting to be deleted
        final Object[] excludedIds = query.excludedIds;
        // Ids are joined straight into the SQL text rather than bound, so they add nothing to
        // selectionArgs. A null or empty array adds no clause.
        if (excludedIds != null && excludedIds.length > 0) {
            selection.append("NOT (").append("_id").append(" IN (");
            selection.append(TextUtils.join(",", query.excludedIds));
            selection.append(")) ");
        }
        final boolean searching = query.hasFilter();
        if (searching) {
            if (selection.length() != 0) {
                selection.append("AND ");
            }
            selection.append('(');
            selection.append(SearchIndexTable.searchColumnName("subject"));
            selection.append(" LIKE ('%' || ? || '%') ");
            selection.append("ESCAPE '@'");
            selection.append(" or ");
            selection.append(SearchIndexTable.searchColumnName("body"));
            selection.append(" LIKE ('%' || ? || '%') ");
            selection.append("ESCAPE '@'");
            selection.append(" ) ");
            // Escape LIKE wildcards in the search text with '@'
            final String text = query.searchText;
            final String escapedText;
            if (text != null) {
                // The '@' written into the replacement must stay the same character as the ESCAPE
                // '@' clauses above, or escaped wildcards will not be read as literals.
                escapedText = RegexConstants.sanitizePattern.replace(text, "@$0");
            } else {
                escapedText = null;
            }
            // The same escaped text is bound twice, once for subject and once for body. The order
            // of selectionArgs must follow the order of '?' in the selection: search arguments
            // first, then filter arguments. Excluded ids are inlined and take no argument.
            query.selectionArgs.add(escapedText);
            query.selectionArgs.add(escapedText);
        }
        if (!TextUtils.isEmpty(query.filterColumn)) {
            if (selection.length() != 0) {
                selection.append("AND ");
            }
            if (!TextUtils.isEmpty(query.filterDelim)) {
                // Match a single value or any entry of a delimited list
                selection.append("( ");
                selection.append("( ");
                // The four OR'd tests match a column that holds either one value or a delimited
                // list. With value "5" and delim ",", the arguments are "5", "%,5", "5,%" and
                // "%,5,%". These match "5", "3,5", "5,7" and "3,5,7", but not "15" or "51".
                selection.append(query.filterColumn).append(" = ? ) OR ").append("( ");
                selection.append(query.filterColumn).append(" LIKE ? ) OR ").append("( ");
                selection.append(query.filterColumn).append(" LIKE ? ) OR ").append("( ");
                selection.append(query.filterColumn).append(" LIKE ? ) ").append(")");
                query.selectionArgs.add(query.filterValue);
                query.selectionArgs.add("%" + query.filterDelim + query.filterValue);
                query.selectionArgs.add(query.filterValue + query.filterDelim + "%");
                query.selectionArgs.add("%" + query.filterDelim + query.filterValue + query.filterDelim + "%");
            } else {
                selection.append(query.filterColumn);
                selection.append(" = ? ");
                query.selectionArgs.add(query.filterValue);
            }
        }
        final String selectionText = query.selection = selection.toString();
        // An empty selection is sent as null and an empty argument list as null, so an unfiltered
        // query carries no WHERE clause at all.
        final String where = TextUtils.isEmpty(selectionText) ? null : query.selection;
        final String[] whereArgs = query.selectionArgs.size() != 0
                ? query.selectionArgs.toArray(new String[0])
                : null;
        final int sortOrder = query.sortOrder;
        final boolean ascending = query.ascending;
        final String orderBy;
        // Sort order 0 is creation date, 1 is last modified date, and any other value sorts by
        // subject without case. The date orders pass the negated flag while the subject order
        // passes it unchanged, so one toggle state gives opposite directions for dates and titles.
        if (sortOrder == 0) {
            orderBy = "creationDate" + query.sortDirection(!ascending);
        } else if (sortOrder == 1) {
            orderBy = "lastModifiedDate" + query.sortDirection(!ascending);
        } else {
            orderBy = "subject COLLATE NOCASE " + query.sortDirection(ascending);
        }
        return new NoteCursorLoader(query.context, NotesContract.LIST_URI, NotesContract.PROJECTION,
                where, whereArgs, orderBy);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor updatedData = (Cursor) data;
        NoteCursorLoader currentLoader = (NoteCursorLoader) loader;
        // Checked ids come from the loader that produced this cursor, so selection marks stay in
        // step with the rows being shown.
        notesAdapter.checkedIds = currentLoader.selectedIds;

        // The adapter is notified only when the cursor really changes and the new one is non-null.
        // The empty view is recomputed in every case, since filter and sync state may have changed
        // even when the cursor did not.
        if (notesAdapter.cursor != updatedData) {
            notesAdapter.cursor = (Cursor) data;
            if (updatedData != null) {
                notesAdapter.notifyDataSetChanged();
            }
        }
        updateEmptyView();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        if (this.notesAdapter.cursor != null) {
            this.notesAdapter.cursor = null;
        }
    }

    /**
     * Update the empty box message and display based on current filter
     */
    public final void updateEmptyView() {
        // Check if the filtered folder is not synced
        final String filterType = this.filterType;
        final String filterValue = this.filterValue;
        boolean refreshingFolder = false;
        // Only a folder filter can show the not-synced screen. An id missing from the folder map
        // is treated as synced.
        if ("folderId".equals(filterType)) {
            Folder folder = FolderManager.INSTANCE.foldersById.get(filterValue);
            if (folder != null) {
                refreshingFolder = !folder.shouldSync();
            }
        }
        // Switch between recycler view and empty screen
        boolean isEmpty = (0 == this.notesAdapter.getItemCount());
        // A folder that should not sync shows the not-synced screen even when it has notes, so the
        // list is hidden in that case too.
        if (isEmpty || refreshingFolder) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if (refreshingFolder) {
                // Display information icon and message
                noContentIcon.setImageResource(R.drawable.commonui_ic_sync_disabled_120dp);
                noContentTextView.setText(R.string.commonui_not_synced_folder);
                folderNotSyncedTextView.setVisibility(View.VISIBLE);
            } else {
                // Update message for no search results
                noContentTextView.setText(queryBuilder.hasFilter() ?
                        R.string.tasksnotesui_no_search_results_generic :
                        R.string.tasksnotesui_no_content_notes);
                noContentIcon.setImageDrawable(queryBuilder.hasFilter() ?
                        searchEmptyDrawable : emptyIconDrawable);
                folderNotSyncedTextView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the sort order spinner if searching
     */
    public final void updateSortSpinnerVisibility() {
        final Configuration config = getResources().getConfiguration();
        final boolean visible = !isSearching;

        // The spinner is only changed in portrait. In other orientations its visibility is left as
        // it was. The custom view is expected to have been set in onCreateUnlocked.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Find the sort spinner in the custom action bar view
            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                final View custom = actionBar.getCustomView();
                final View spinnerContainer = custom.findViewById(R.id.sort_options_spinner);
                spinnerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public final void updateContentEnabled() {
        // onCreateOptionsMenu calls this again once the search view exists, so returning early
        // here loses nothing.
        if (null == searchView) {
            // Too early, we are going to call it again after
            return;
        }

        final NavigationDrawer drawer = pullSyncHandler;
        // Search stays enabled only when not multi-selecting and a drawer exists. On phones, the
        // start-edge check on the drawer layout must also be false. Tablets skip that check.
        boolean enable = !isMultiSelecting &&
                (null != drawer) &&
                (drawer.isTabletLayout() || !drawer.drawerLayout.isDrawerOpen(Gravity.START));

        // Enable the tree
        setTreeEnabled(searchView, enable);
        // Stop suggesting searches.
        if (!enable) {
            // The soft input mode is only set when disabling. Enabling does not restore the
            // earlier mode.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Enables or disables a subtree consisting of a root and any children.
     * This is used with the action bar SearchView.
     *
     * @param subtreeRoot The root of the subtree.
     * @param enabled     Whether we should enable or disable the tree.
     */
    public final void setTreeEnabled(ViewGroup subtreeRoot, boolean enabled) {
        // Child view groups are handled recursively, so every descendant of the search view gets
        // the same enabled state.
        subtreeRoot.setEnabled(enabled);

        for (int i = 0; i < subtreeRoot.getChildCount(); i += 1) {
            final View child = subtreeRoot.getChildAt(i);
            child.setEnabled(enabled);

            if (child instanceof ViewGroup) {
                setTreeEnabled((ViewGroup) child, enabled);
            }
        }
    }

    /**
     * @param visible True if the manage list items should be visible, otherwise false.
     */
    public final void setManageItemsVisible(final boolean visible) {
        toolbar.getMenu().findItem(R.id.categories).setVisible(visible);
        toolbar.getMenu().findItem(R.id.folders).setVisible(visible);
    }

    /**
     * @param menuItem Set the sort order icon for the provided menuItem (ascending/descending).
     */
    public final void updateSortIcon(final MenuItem menuItem) {
        if (isSortAscending) {
            menuItem.setIcon(AppHelpers.getTintedDrawable(this,
                    R.drawable.commonui_ic_sort_ascend_grey_24dp,
                    R.attr.colorCommonIcon));
        } else {
            menuItem.setIcon(AppHelpers.getTintedDrawable(this,
                    R.drawable.commonui_ic_sort_descend_grey_24dp,
                    R.attr.colorCommonIcon));
        }
    }

    /**
     * Update the selected item for sort order, for example, after rotation.
     *
     * @param title  Sort order base title string
     * @param notify True to refresh the view
     */
    public void setSortOrder(String title, boolean notify) {
        this.sortOrderTitle = title;
        sortAdapter.setHeaderText(title);
        if (notify) {
            sortAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set the current filter and reload the loader if necessary.
     *
     * @param type   Tag filter column
     * @param value  Tag filter value
     * @param delim  Tag filter delimiter
     */
    public void applyFilter(String type, String value, String delim) {
        // A change of filter type, value or delimiter counts here. A repeated identical filter
        // leaves the filter and the loader untouched.
        if (!Objects.equals(filterValue, value)
                || !Objects.equals(filterType, type)
                || !Objects.equals(filterDelim, delim)) {
            filterType = type;
            filterValue = value;
            filterDelim = delim;
            // Start/reload loader
            final NoteListQuery query = queryBuilder;
            // The loader is reloaded if it has not started yet or if any of the three fields
            // differ from those the query already holds, so a repeated identical filter never
            // triggers a reload.
            if (!query.started
                    || !AppHelpers.equalsNullSafe(query.filterColumn, type)
                    || !AppHelpers.equalsNullSafe(query.filterValue, value)
                    || !AppHelpers.equalsNullSafe(query.filterDelim, delim)) {
                query.filterColumn = type;
                query.filterValue = value;
                query.filterDelim = delim;
                query.reloadLoader();
            }
        }
    }

    @Override
    public void onSelectionChanged(NoteSelectionController controller, boolean selected) {
        isMultiSelecting = selected;
        updateContentEnabled();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 from the details screen means that note should be deleted from the
        // list with an undo toast. Other result codes go to the superclass.
        if (1 == resultCode) {
            Uri noteUri = (Uri) data.getParcelableExtra("key_extra_uri");

            if (null != noteUri) {
                final Resources resources = getResources();
                // Get note id from data uri
                final String lastPathSegment = noteUri.getLastPathSegment();
                // The last path segment is expected to be the numeric note id. A uri without one
                // yields -1.
                final long noteId = (null != lastPathSegment)
                        ? Long.parseLong(lastPathSegment)
                        : -1L;
                final String subject = data.getStringExtra("key_extra_subject");
                ActionableToastBar.ToastConfig config = new ActionableToastBar.ToastConfig();
                final Long[] itemsToDelete = {noteId};
                // Create the toast for undo by looking at the subject line
                if (TextUtils.isEmpty(subject)) {
                    config.text = resources.getQuantityString(R.plurals.tasksnotesui_items_deleted,
                            1, 1);
                } else {
                    config.text = resources.getString(R.string.titled_note_deleted, subject);
                }
                config.iconResId = ActionableToastBar.REVERT_ICON_RES;
                config.actionText = resources.getString(R.string.note_list_undo);
                UndoToastListener toastListener = new UndoToastListener(this, itemsToDelete);
                Runnable runnable = new DeleteNotesTask(this, itemsToDelete, config, toastListener);
                new Handler().post(runnable);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Check if drawer is open, if so then just close it
        if (null != pullSyncHandler) {
            DrawerLayout drawer = pullSyncHandler.drawerLayout;
            if ((null != drawer) && drawer.isDrawerOpen(Gravity.START)) {
                this.pullSyncHandler.closeDrawer();
                return;
            }
        }
        // Pressing back should exit search even if there's still text
        if (null != searchView && !searchView.isIconified()) {
            // The query is cleared before iconifying so the search view closes even when text is
            // still entered.
            searchView.setQuery("", false);
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // Tint the menu icons
        AppHelpers.tintMenuIcons(this, menu);

        final MenuItem searchItem = menu.findItem(R.id.commonui_search_menu_button);
        final MenuItem addItem = menu.findItem(R.id.commonui_add_menu_button);

        searchView = (GDSearchView) searchItem.getActionView();
        // Don't use the full screen extract UI for the search text
        final int existingOptions = searchView.getImeOptions();
        // Existing IME options are kept and only the no-extract flag is added, so landscape
        // keyboards do not cover the screen with a full-screen editor.
        searchView.setImeOptions(existingOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        AppHelpers.tintViewTree(this, searchView);
        // The open field leaves room on the bar for the add button and the overflow.
        searchView.setMaxWidth((int) (200 * getResources().getDisplayMetrics().density));

        // Reopen search if needed
        final boolean wasSearching = isSearching;
        searchView.setIconified(!isSearching);
        if (wasSearching) {
            // Passing true submits the restored query, so the list is filtered again after a
            // rotation.
            searchView.setQuery(searchText, true);
        }

        setManageItemsVisible(!isSearching);

        // Similar to EditText hint, search view hint provides a description of its purpose
        searchView.setQueryHint(getString(R.string.tasksnotesui_search_phrase));
        // Show the add button only while searching
        addItem.setShowAsActionFlags(wasSearching ?
                MenuItem.SHOW_AS_ACTION_ALWAYS :
                MenuItem.SHOW_AS_ACTION_NEVER);
        // Set up search widget.
        final SearchManager searchManager = (SearchManager)
                getSystemService(Context.SEARCH_SERVICE);

        if (null != searchManager) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }

        // Listen for changes to the query text entry
        // and set search state
        searchView.setOnQueryTextListener(new NotesSearchListener(this));

        // Enable add button while search screen visible
        searchView.setOnSearchClickListener(new SearchOpenListener(this, addItem));

        // Close search screen and remove click listener
        searchView.setOnCloseListener(new SearchCloseListener(this, addItem));

        // Set the sort direction icon to match the preferred default
        final MenuItem sortItem = menu.findItem(R.id.commonui_sort_menu_button);
        final SharedPreferences prefs =
                Application.instance.getSharedPreferences("NOTES_PREF", Context.MODE_PRIVATE);
        // The sort direction is reread from preferences here with a default of ascending, and it
        // overrides the field. It must use the same file and key that the sort toggle writes.
        this.isSortAscending = prefs.getBoolean("PREFS_NOTES_SORT_DIRECTION", true);
        updateSortIcon(sortItem);
        // Enable content?
        updateContentEnabled();

        return true;
    }

    @Override
    public void onDestroy() {
        // Stop listening for database changes
        final NavigationDrawer drawer = pullSyncHandler;
        if (null != drawer) {
            final NavigationDrawer.ChangeObserver tagObserver = drawer.tagObserver;
            if (null != tagObserver) {
                drawer.contentResolver.unregisterContentObserver(tagObserver);
            }
            final NavigationDrawer.ChangeObserver notesObserver = drawer.notesObserver;
            if (null != notesObserver) {
                drawer.contentResolver.unregisterContentObserver(notesObserver);
            }
            final NavigationDrawer.ChangeObserver providerObserver = drawer.providerObserver;
            if (null != providerObserver) {
                drawer.contentResolver.unregisterContentObserver(providerObserver);
            }
            // Remove the drawer toggle from the drawer listeners
            final DrawerLayout drawerLayout = drawer.drawerLayout;
            if (null != drawerLayout) {
                final DrawerToggle drawerToggle = drawer.drawerToggle;
                if (null != drawerToggle) {
                    drawerLayout.removeDrawerListener(drawerToggle);
                }
            }
        }
        // Stop listening for selection changes
        if (multiSelectHandler != null) {
            multiSelectHandler.listeners.remove(this);
        }
        final FolderManager.FolderListener folderListener = syncStateListener;
        if (null != folderListener) {
            final FolderManager folderManager = FolderManager.INSTANCE;
            // The listener list is changed under the FolderManager lock, the same lock used when
            // the listener was added.
            synchronized (folderManager) {
                folderManager.listeners.remove(folderListener);
            }
        }
        if (null != prefsListener && Application.isAuthorized()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Application.secureContext);
            prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
        }

        Objects.requireNonNull(AuthorizationManager.getInstance());
        ((NotesMainListener) NotesMainListener.InstanceHolder.INSTANCE).listener = null;

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.commonui_add_menu_button: {
                // Start activity for creating a new note
                final Uri contentUri = NotesContract.CONTENT_URI;
                final String type = filterType;
                final String value = filterValue;
                final String withSubject = searchText;

                final ContentValues cv = new ContentValues();
                // Only pre populate with valid values
                if ("folderId".equals(type) && StringUtils.isNotEmpty(value)) {
                    // Only use valid folders that will sync
                    Folder folder = FolderManager.INSTANCE.foldersById.get(value);
                    if ((folder != null) && folder.shouldSync()) {
                        cv.put("folderId", value);
                    }
                }
                if ("tags".equals(type) && StringUtils.isNotEmpty(value)) {
                    // Use tag id
                    cv.put("tags", value);
                }
                // Active search text is reused as the new note's subject.
                if (StringUtils.isNotEmpty(withSubject)) {
                    // Use current search text as subject
                    cv.put("subject", withSubject);
                }

                final String uriText = String.valueOf(contentUri);
                AppLog.logMessage(ColorConstants.class, "TaskNotesCommon",
                        "startCreateDetailsActivity " + uriText);
                final Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setDataAndType(contentUri, "vnd.android.cursor.item/vnd.blackberry.gd.note");
                // The extra is only attached when at least one value was prefilled, so a plain new
                // note carries no values extra.
                if (cv.size() > 0) {
                    intent.putExtra("com.garrobex.note.extra.VALUES", cv);
                }
                intent.setClass(getApplicationContext(), NoteDetailsActivity.class);
                startActivity(intent);
                AnalyticsTracker.recordAdoption("Create Note");
                return true;
            }
            // This breaks out to return true, so the search item is consumed here and never
            // reaches the superclass.
            case R.id.commonui_search_menu_button:
                // Search can be triggered from the Action Bar search items
                break;
            case R.id.commonui_sort_menu_button: {
                // Show the sort icon in the appropriate direction
                isSortAscending = !isSortAscending;
                // Update loader order if necessary
                final NoteListQuery query = queryBuilder;
                // The reload happens only if the loader has not started or its direction differs
                // from the new one, which avoids a needless requery.
                if (!query.started || query.ascending != isSortAscending) {
                    query.ascending = isSortAscending;
                    query.reloadLoader();
                }
                // Persist sort order selection for consistent subsequent sorts
                final SharedPreferences prefs =
                        Application.instance.getSharedPreferences("NOTES_PREF", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("PREFS_NOTES_SORT_DIRECTION", isSortAscending);
                edit.apply();
                // Force a layout refresh
                recyclerView.post(new LayoutRefreshTask(this));
                updateSortIcon(item);
                // Track sort order change
                final String adopt = isSortAscending ?
                        "Sort Ascending" :
                        "Sort Descending";
                AnalyticsTracker.recordAdoption(adopt);
                break;
            }
            case R.id.folders: {
                // Open the folder management activity
                pullSyncHandler.closeDrawer();
                startActivity(new Intent(this, FolderListActivity.class));
                AnalyticsTracker.recordAdoption("Folder Manager");
                return true;
            }
            case R.id.categories: {
                // Open the category management activity
                pullSyncHandler.closeDrawer();
                startActivity(new Intent(this, CategoryListActivity.class));
                AnalyticsTracker.recordAdoption("Category Manager");
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        AppLog.logErrorMessage(this, "gp-lifecycle", "onPause[NotesMainActivity]");
        // Stop listening to changes to the sync state
        final SyncSnackbarManager syncBar = syncBarHelper;
        // This undoes the sync receiver registration from onResume. Any open sync bars are dropped
        // and the context is cleared so the helper holds no reference to this paused activity.
        LocalBroadcastManager.getInstance(syncBar.context).unregisterReceiver(syncBar.syncStateReceiver);
        final BaseTransientBottomBar progressBar = syncBar.snackbar;
        if (progressBar != null) {
            progressBar.dismiss();
            syncBar.snackbar = null;
        }
        final BaseTransientBottomBar resultBar = syncBar.errorSnackbar;
        if (resultBar != null) {
            resultBar.dismiss();
            syncBar.errorSnackbar = null;
        }
        syncBar.context = null;
        // Stop listening for notes list changes
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onPause();
    }

    /**
     * After the UI has been created and restored successfully, start the loader.
     *
     * @param icicle Bundle if previously initialized.
     */
    @Override
    public void onPostCreate(Bundle icicle) {
        AppLog.logErrorMessage(this, "gp-lifecycle", "onPostCreate[NotesMainActivity]");
        delegate.handlePostCreate(icicle);
        // Query for notes list
        final NoteListQuery query = queryBuilder;
        // Loader id 333 is for the notes list and must not collide with the drawer loader id
        // 1500100901. Marking the query as started lets later filter and sort changes reload
        // rather than start it.
        LoaderManager.getInstance((AppCompatActivity) query.context).initLoader(333, null, query.loaderCallbacks);
        query.started = true;

        if (null != this.pullSyncHandler) {
            DrawerToggle drawerToggle = this.pullSyncHandler.drawerToggle;
            if (null != drawerToggle) {
                // Sync the toggle indicator with the drawer state
                drawerToggle.syncState();
            }
        }
    }

    @Override
    public void onResume() {
        AppLog.logErrorMessage(this, "gp-lifecycle", "onResume[NotesMainActivity]");
        super.onResume();

        // Notify adapter
        if (null != pullSyncHandler) {
            pullSyncHandler.folderAdapter.notifyDataSetChanged();

            DrawerLayout layout = pullSyncHandler.drawerLayout;
            if (null != layout) {
                layout.requestLayout();
            }
        }

        // Update content enabled state
        updateContentEnabled();
        // Listen for notes list changes
        updateReceiver = new UpdateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, PULL_SYNC_FILTER);
        // Listen to sync state changes and display the sync snackbar if required
        final SyncSnackbarManager syncBar = syncBarHelper;
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        syncBar.context = this;
        if (SyncUtilities.isSyncing()) {
            // -2: indefinite snackbar duration
            syncBar.showSnackbar(syncBar.anchorView.getResources()
                    .getString(com.garrobex.tasksnotes.ui.R.string.tasksnotesui_snack_bar_sync_updating),
                    -2, 0, null);
            syncBar.handler.postDelayed(syncBar.hideSnackbarTask, 10000L);
        }
        broadcastManager.registerReceiver(syncBar.syncStateReceiver, SyncSnackbarManager.SYNC_STATE_FILTER);
        // Refresh list in case folder syncing has changed
        updateEmptyView();
        // Clear flag
        needsRefresh = false;
    }

    /**
     * Store persistent values in a bundle for recreating the activity
     * (i.e. after a screen rotation or a process kill)
     *
     * @param outState Bundle for persistent values
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Sort order selected option
        outState.putString(KEY_SORT_ORDER_TITLE, sortOrderTitle);
        // Navigation drawer position
        if (null != pullSyncHandler) {
            outState.putInt("lastSelectedType", pullSyncHandler.selectedType);
            outState.putString("lastSelectedText", pullSyncHandler.selectedText);
            outState.putString("lastSelectedValue", pullSyncHandler.selectedValue);
            outState.putSerializable("statExpandedFolders", pullSyncHandler.expandedFolders);
        }
        // Search text
        outState.putString(KEY_SEARCH_TEXT, searchText);
        // Navigation drawer filter
        outState.putString(KEY_FILTER_TYPE, filterType);
        outState.putString(KEY_FILTER_VALUE, filterValue);
        outState.putString(KEY_FILTER_DELIM, filterDelim);
        // Multi-select and search state
        outState.putBoolean(KEY_MULTI_SELECTOR_STATE, isMultiSelecting);
        outState.putBoolean("notes_content_fragment.is_searching", isSearching);
        // Selected notes
        final NoteSelectionController handler = this.multiSelectHandler;
        // Selected ids are only written when at least one is selected, which is why the restore
        // path checks containsKey first. They are unboxed to long[] because that is the array type
        // the Bundle stores.
        if (!handler.selectedIds.isEmpty()) {
            final ArrayList<Long> selectedIds = handler.selectedIds;
            final Long[] boxedIds = selectedIds.toArray(new Long[selectedIds.size()]);
            long[] itemsToDelete;
            if (boxedIds == null) {
                itemsToDelete = null;
            } else if (boxedIds.length == 0) {
                itemsToDelete = ArrayUtils.EMPTY_LONG_ARRAY;
            } else {
                itemsToDelete = new long[boxedIds.length];
                for (int i = 0; i < boxedIds.length; i++) {
                    itemsToDelete[i] = boxedIds[i];
                }
            }
            outState.putLongArray("multi_select_handler.items_to_delete", itemsToDelete);
        }
        // Recycler view position
        if (null != recyclerView) {
            // The layout manager's saved scroll state is stored so the list position survives
            // recreation.
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (null != layoutManager) {
                Parcelable recyclerState = layoutManager.onSaveInstanceState();
                outState.putParcelable("notes_content_fragment.recycler_state", recyclerState);
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateUnlocked(Bundle savedInstanceState) {
        AppLog.logErrorMessage(this, "gp-lifecycle", "onCreateUnlocked[NotesMainActivity]");
        super.onCreateUnlocked(savedInstanceState);
        // Set the recent apps entry label, icon and colour
        final Drawable appIcon = getDrawable(R.mipmap.app_icon_notes);
        Bitmap appIconBitmap;
        // An icon that is not a bitmap is drawn into a bitmap at its intrinsic size, because the
        // task description takes a bitmap. With no icon, the task description gets a null bitmap.
        if (appIcon != null) {
            if (appIcon instanceof BitmapDrawable) {
                appIconBitmap = ((BitmapDrawable) appIcon).getBitmap();
            } else {
                appIconBitmap = Bitmap.createBitmap(appIcon.getIntrinsicWidth(), appIcon.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(appIconBitmap);
                appIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                appIcon.draw(canvas);
            }
        } else {
            appIconBitmap = null;
        }
        setTaskDescription(new ActivityManager.TaskDescription(getString(R.string.app_label), appIconBitmap,
                getColor(R.color.notes_primary)));
        AppLog.logMessage(ImageResizeSettings.class, ImageResizeSettings.logTag, "Initialization of ImageResizeUtils");
        // Set content and layout
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup root = findViewById(android.R.id.content);
        View contentView = inflater.inflate(R.layout.notes_main_activity, root, false);
        setContentView(contentView);
        // Set up the empty state views
        this.emptyView = findViewById(android.R.id.empty);
        this.noContentTextView = findViewById(R.id.no_content_text_view);
        this.folderNotSyncedTextView = findViewById(R.id.folder_not_synced_text_view);
        this.noContentIcon = findViewById(R.id.no_content_icon);
        this.emptyIconDrawable = getDrawable(R.drawable.icon_notes_empty);
        this.searchEmptyDrawable = getDrawable(R.drawable.ic_search_no_results_notes_120dp);
        // Toast for validation and action status
        this.toastBar = findViewById(R.id.toast_bar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
        }
        // Find content container
        recyclerView = findViewById(R.id.list_container);
        final Resources resources = getResources();
        final int columnCount = resources.getInteger(R.integer.notes_column_count);
        final NotesGridLayoutManager layoutManager = new NotesGridLayoutManager(this, this,
                columnCount, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Set up the model and adapter
        this.multiSelectHandler = new NoteSelectionController(this);
        // Saved selected ids are boxed back into Long to refill the controller. When any remain
        // selected and no action mode exists, selection mode and its count title are started
        // again.
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey("multi_select_handler.items_to_delete")) {
                long[] items = savedInstanceState.getLongArray("multi_select_handler.items_to_delete");
                Long[] largeArray;
                if (items == null) {
                    largeArray = null;
                } else if (items.length == 0) {
                    largeArray = ArrayUtils.EMPTY_LONG_OBJECT_ARRAY;
                } else {
                    largeArray = new Long[items.length];
                    for (int i = 0; i < items.length; i++) {
                        largeArray[i] = items[i];
                    }
                }
                List<Long> list = Arrays.asList(largeArray);
                this.multiSelectHandler.selectedIds.clear();
                this.multiSelectHandler.selectedIds.addAll(list);
            }
            // Rebuild the multi-select handler if necessary
            if (!this.multiSelectHandler.selectedIds.isEmpty()
                    && (null == this.multiSelectHandler.actionMode)) {
                // Start the selection listener
                this.multiSelectHandler.startSelection();
                // Update the number of selected items
                this.multiSelectHandler.updateTitle();
            }
        } else {
            // Hide the keyboard on startup
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // Enable multi-select mode changes
        if (!this.multiSelectHandler.listeners.contains(this)) {
            this.multiSelectHandler.listeners.add(this);
        }
        // Restore list position and filters
        if (null != savedInstanceState) {
            if (savedInstanceState.containsKey("notes_content_fragment.recycler_state")) {
                Parcelable recyclerState = savedInstanceState.getParcelable("notes_content_fragment.recycler_state");
                // Saved recycler state is applied only when it has the expected type. Any other
                // parcelable is ignored.
                if (recyclerState instanceof LinearLayoutManager.SavedState) {
                    layoutManager.onRestoreInstanceState(recyclerState);
                }
            }
            searchText = savedInstanceState.getString(KEY_SEARCH_TEXT);
            filterType = savedInstanceState.getString(KEY_FILTER_TYPE);
            filterValue = savedInstanceState.getString(KEY_FILTER_VALUE);
            filterDelim = savedInstanceState.getString(KEY_FILTER_DELIM);
            isMultiSelecting = savedInstanceState.getBoolean(KEY_MULTI_SELECTOR_STATE);
            isSearching = savedInstanceState.getBoolean("notes_content_fragment.is_searching");
        } else {
            // Reset all filters for new instance
            searchText = null;
            filterType = null;
            filterValue = null;
            filterDelim = null;
        }
        // Restore sort order and preference
        Context secureContext = Application.instance;
        SharedPreferences prefs = secureContext.getSharedPreferences("NOTES_PREF",
                Context.MODE_PRIVATE);
        int sortOrder = AppHelpers.getNotesSortOrder();
        // Sort flag in preferences
        final boolean sortAscending = prefs.getBoolean("PREFS_NOTES_SORT_DIRECTION", true);
        // Create query loader helper
        queryBuilder = new NoteListQuery(this, this, sortOrder, sortAscending, searchText,
                filterType, filterValue, filterDelim);
        // Create card adapter and manually reset search text
        notesAdapter = new NotesCardAdapter(this, multiSelectHandler);
        // The adapter receives the restored search text directly because no query-change callback
        // has run yet at this point.
        notesAdapter.setSearchQuery(searchText);
        recyclerView.setAdapter(notesAdapter);
        // Prepare profile callback
        ListenerCallback callback = new ListenerCallback(this);
        // Load the user details
        sortHolder.userId = sortHolder.getUserId();
        // Set up custom action bar layout
        final ActionBar actBar = getSupportActionBar();
        if (null != actBar) {
            actBar.setDisplayShowCustomEnabled(true);

            // Display custom view (sort spinner)
            actBar.setDisplayShowTitleEnabled(false);
            actBar.setCustomView(R.layout.action_bar_sort_view);

            // Set up sort order spinner
            final Spinner spinner = ((View) actBar.getCustomView()).findViewById(R.id.sort_options_spinner);
            // Set list items
            final String[] array = resources.getStringArray(R.array.sort_order_labels);
            final List<String> items = new ArrayList<>(Arrays.asList(array));
            final StringListAdapter adapter = new StringListAdapter(this,
                    android.R.layout.simple_spinner_dropdown_item, items);
            spinner.setAdapter(adapter);
            // Set current selection
            int currentSortOrder = AppHelpers.getNotesSortOrder();
            // The spinner index is the stored sort order, so the order of the label array must
            // match the order numbers used in C: 0 for creation, 1 for modified, other values for
            // subject.
            spinner.setSelection(currentSortOrder);
            // Set click handler
            final SortOrderSelectedListener listener = new SortOrderSelectedListener(this);
            spinner.setOnItemSelectedListener(listener);

            // Store as instance variable
            sortAdapter = adapter;
        }
        // Restore sort order filter
        if (savedInstanceState != null) {
            // The restored title overrides the selection made from preferences. It relies on
            // sortAdapter having been set above.
            sortOrderTitle = savedInstanceState.getString(KEY_SORT_ORDER_TITLE);
            sortAdapter.setHeaderText(sortOrderTitle);
        }
        // Update the sort spinner visibility
        updateSortSpinnerVisibility();
        // Set up the folder / tag drawer
        final TasksNotesListAdapter drawer = new TasksNotesListAdapter(this, this, sortHolder);
        final Toolbar drawerToolbar = toolbar;
        final DrawerToggleListener toggleListener = new DrawerToggleListener(this);
        final Uri tagsUri = TagUris.TAG_URI;
        final Uri notesUri = NotesContract.LIST_URI;
        drawer.drawerLayout = drawer.activity.findViewById(R.id.drawer_layout);
        drawer.listView = drawer.activity.findViewById(android.R.id.list);
        // Watch for content changes
        drawer.tagObserver = drawer.new ChangeObserver(null);
        drawer.contentResolver.registerContentObserver(tagsUri, true, drawer.tagObserver);
        drawer.notesObserver = drawer.new ChangeObserver(null);
        drawer.contentResolver.registerContentObserver(notesUri, true, drawer.notesObserver);
        drawer.providerObserver = drawer.new ChangeObserver(null);
        drawer.contentResolver.registerContentObserver(ProviderContract.getContentUri(), true,
                drawer.providerObserver);
        drawer.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(!drawer.isTabletLayout());
        // The header view and the drawer toggle exist only on phones. On tablets the user details
        // come from the main layout and drawerToggle stays null.
        if (!drawer.isTabletLayout()) {
            drawer.headerView = View.inflate(drawer.activity,
                    com.garrobex.tasksnotes.ui.R.layout.tasksnotesui_drawer_header, null);
            drawer.listView.addHeaderView(drawer.headerView);
        }
        // User details are in the list header on phones, in the layout on tablets
        final View headerView = drawer.headerView;
        if (!drawer.isTabletLayout()) {
            drawer.userNameView = headerView.findViewById(R.id.user_name);
            drawer.userImageView = headerView.findViewById(R.id.user_image);
        } else {
            drawer.userNameView = drawer.activity.findViewById(R.id.user_name);
            drawer.userImageView = drawer.activity.findViewById(R.id.user_image);
        }
        final DrawerAdapter drawerAdapter = new DrawerAdapter(drawer.activity,
                com.garrobex.tasksnotes.ui.R.layout.commonui_drawer_label, drawer.items);
        drawer.folderAdapter = drawerAdapter;
        drawer.listView.setAdapter(drawerAdapter);
        drawer.listView.setDivider(null);
        drawer.listView.setDividerHeight(0);
        drawer.listView.setOnItemClickListener(new DrawerItemClickListener(drawer));
        if (!drawer.isTabletLayout()) {
            drawer.drawerLayout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            final DrawerToggle drawerToggle = new DrawerToggle(drawer.activity, drawer.drawerLayout,
                    drawerToolbar,
                    com.garrobex.tasksnotes.ui.R.string.commonui_navigation_drawer_open,
                    com.garrobex.tasksnotes.ui.R.string.commonui_navigation_drawer_close);
            drawer.drawerToggle = drawerToggle;
            drawerToggle.stateListener = toggleListener;
            // Add the toggle to the drawer listeners
            final DrawerLayout drawerLayout = drawer.drawerLayout;
            // onDestroy removes the toggle from the drawer listeners again.
            drawerLayout.addDrawerListener(drawerToggle);
        }
        drawer.folderDisplay = new FolderItemDisplay(new DrawerFolderListener(drawer),
                drawer.resources.getDimensionPixelOffset(
                        com.garrobex.tasksnotes.ui.R.dimen.folderTreeView_subNodePadding));
        // Loader id 1500100901 is for the drawer and must stay distinct from the notes list loader
        // id 333.
        drawer.loaderManager.initLoader(1500100901, null, drawer);
        pullSyncHandler = drawer;
        drawer.selectionListener = new DrawerSelectionListener(this);
        // Restore the drawer selection
        if (savedInstanceState != null) {
            drawer.selectedType = savedInstanceState.getInt("lastSelectedType");
            drawer.selectedText = savedInstanceState.getString("lastSelectedText");
            drawer.selectedValue = savedInstanceState.getString("lastSelectedValue");
            // The saved set is copied into a new set, and a missing entry becomes an empty set.
            HashSet<String> expandedFolders = (HashSet<String>) savedInstanceState.get("statExpandedFolders");
            drawer.expandedFolders = new HashSet<>(expandedFolders == null ? new HashSet<String>() : expandedFolders);
        } else {
            // A fresh start selects type 1, titled "all notes", with no value, and expands only
            // the default folder if one exists.
            drawer.selectedType = 1;
            drawer.selectedText = drawer.resources.getString(R.string.all_notes);
            drawer.selectedValue = null;
            drawer.expandedFolders = new HashSet<>();
            Folder defaultFolder = FolderManager.INSTANCE.findSyncableFolder();
            if (defaultFolder != null) {
                drawer.expandedFolders.add(defaultFolder.serverId);
            }
        }
        final NavigationDrawer navigationDrawer = pullSyncHandler;
        final DrawerOpenListener openListener = new DrawerOpenListener(this);
        final DrawerToggle navigationToggle = navigationDrawer.drawerToggle;
        if (navigationToggle != null) {
            navigationToggle.openListener = openListener;
        }
        // Start listener
        Objects.requireNonNull(AuthorizationManager.getInstance());
        NotesMainListener listener2 = (NotesMainListener) NotesMainListener.InstanceHolder.INSTANCE;
        // This callback is cleared again in onDestroy.
        listener2.listener = callback;
        // Prepare user profile display
        Objects.requireNonNull(AuthorizationManager.getInstance());
        // The user id is fetched again only when the earlier lookup left it null.
        if (null == sortHolder.userId) {
            sortHolder.userId = sortHolder.getUserId();
        }
        // Update display
        String userId = sortHolder.userId;
        int flag = ProfileManager.DEFAULT_FLAG;
        listener2.onProfileUpdated(ProfileManager.Holder.INSTANCE.getProfile(userId, listener2));

        // Use swipe refresh now notes are available
        final SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(new RefreshGestureListener(this, swipeRefresh));
        // Register for sync event change
        this.syncBarHelper = new SyncSnackbarManager(toastBar);
        // Register for preference changes
        prefsListener = new PreferenceChangeListener(this);
        SharedPreferences prefs2 = PreferenceManager.getDefaultSharedPreferences(Application.secureContext);
        // This registration is paired with the unregister call in onDestroy.
        prefs2.registerOnSharedPreferenceChangeListener(prefsListener);
        // Set listener for folder sync state
        final UiReadyCallback folderListener = new UiReadyCallback(this);
        syncStateListener = folderListener;
        final FolderManager folderManager = FolderManager.INSTANCE;
        // The listener is added under the same FolderManager lock that onDestroy uses to remove
        // it.
        synchronized (folderManager) {
            folderManager.listeners.add(folderListener);
        }
        // Set up listener to launch folder manager
        this.folderNotSyncedTextView.setOnClickListener(new FolderManagerListener(this));
    }

    /**
     * Delete note list, defer and show toast with undo button.
     *
     * @param noteIds Note id list to delete
     */
    public void deleteNotes(Long[] noteIds) {
        // Show toast with text and undo action
        final Resources resources = getResources();
        ActionableToastBar.ToastConfig toastConfig = new ActionableToastBar.ToastConfig();
        // The plural text uses the array length both to pick the form and as the shown count. For
        // three ids it reads as three items deleted.
        toastConfig.text = resources.getQuantityString(R.plurals.tasksnotesui_items_deleted,
                noteIds.length,
                noteIds.length);
        toastConfig.iconResId = ActionableToastBar.REVERT_ICON_RES;
        toastConfig.actionText = resources.getString(R.string.note_list_undo);
        // Button click handler to stop delete
        UndoToastListener listener = new UndoToastListener(this, noteIds);
        // Display toast
        DeleteNotesTask deleteTask = new DeleteNotesTask(this, noteIds, toastConfig, listener);
        // The delete task is posted to the calling thread's looper, so it runs after the current
        // callback returns.
        new Handler().post(deleteTask);
    }

    /**
     * The profile callback NotesMainListener updates this screen through.
     */
    public static class ListenerCallback implements AuthorizationManager.Listener.Callback {
        public final NotesMainActivity notesActivity;

        public ListenerCallback(NotesMainActivity notesActivity) {
            this.notesActivity = notesActivity;
        }
    }

    /**
     * Reloads the notes list when a pull sync is reported
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though only this filter is registered. The query
            // helper may be null if creation did not finish.
            if ("com.solmetro.sync.connection.PullSyncing".equals(intent.getAction())) {
                NoteListQuery builder = NotesMainActivity.this.queryBuilder;
                if (null != builder) {
                    builder.reloadLoader();
                }
            }
        }
    }
}
