/*
 * A screen for managing categories that merges two content-provider sources: a master list and
 * local tags. The tag URI depends on whether the app is the tasks or the notes variant. Master
 * categories are read first, and their names then drop duplicates from the local set. The screen
 * list places a title row before each group, and each group is sorted on its own. Two
 * ContentObservers rebuild the whole list on the UI thread when either source changes. An edit
 * dialog, found by fragment tag, reports back through the CategoryEditCallback methods. A rename
 * rewrites the tab-separated tags of every matching task or note.
 */
package com.garrobex.tasksnotes.ui.managecategories;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artifex.AnalyticsTracker;
import app.provider.ProviderContract;
import app.provider.column.NameProjection;
import b.a.notes.db.NotesContract;
import b.a.notes.db.TagUris;
import app.tasks.provider.TagContract;
import app.tasks.provider.TaskContract;
import app.notes.list.AppHelpers;
import app.tasks.categories.decor.CategoryActivityRef;
import app.tasks.categories.decor.CategoryAdapter;
import app.tasks.categories.decor.CategoryComparator;
import app.tasks.categories.decor.CategoryDividerDecoration;
import app.tasks.categories.decor.CategoryEditCallback;
import app.tasks.categories.decor.CategoryEditDialog;
import app.tags.util.ColorUtils;
import app.analytics.AppUtils;
import app.gcs2.AppConstants;

import com.garrobex.account.AccountManager;
import com.garrobex.sync.SyncUtilities;
import com.garrobex.tasksnotes.ui.R;
import com.solmetro.utils.unlock.LockableActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryListActivity extends LockableActivity implements CategoryEditCallback {
    public static final int NO_CATEGORY = 0;
    public CategoryAdapter adapter;
    /**
     * One observer per URI. Both are unregistered in onDestroy.
     */
    public ContentChangeObserver masterObserver = new CategoryListActivity.ContentChangeObserver();
    public ContentChangeObserver localObserver = new CategoryListActivity.ContentChangeObserver();
    public CategoryEditDialog editDialog;

    /**
     * Gives a flat list with no title rows. The master call must come first because it fills
     * masterCategoryNames, which then filters the local call. For example, master {Work, Home} and
     * local {Home, Gym} give Work and Home as master entries plus Gym as a local entry, all sorted
     * together.
     */
    public static List<CategoryModel> getAllCategories(Context context) {
        ArrayList categories = new ArrayList();
        ArrayList masterCategoryNames = new ArrayList();
        categories.addAll(getMasterCategories(context, masterCategoryNames));
        categories.addAll(getLocalCategories(context, masterCategoryNames));
        Collections.sort(categories, new CategoryComparator());
        return categories;
    }

    @Override
    public void onPreCreate(Bundle savedInstanceState) {
        setContentView(R.layout.tasksnotesui_mcl_list);
        Toolbar toolbarWidget = findViewById(R.id.categories_toolbar);
        toolbarWidget.setTitle(R.string.tasksnotesui_category_list);
        AppHelpers.setupThemedToolbarWithBackButton(this, toolbarWidget);
        // The state is null only on first creation, so a rotation does not sync again or show the
        // toast again.
        if (savedInstanceState == null) {
            this.requestSync();
        }

        // A dialog restored by the fragment manager is a new instance, so its callback field is
        // set again here.
        this.editDialog = (CategoryEditDialog) this.getSupportFragmentManager().findFragmentByTag("CATEGORY_EDIT_DIALOG_TAG");
        if (this.editDialog != null) {
            this.editDialog.callback = this;
        }

        List categories = this.buildCategoryList(this);
        RecyclerView rv = findViewById(android.R.id.list);
        this.adapter = new CategoryAdapter(categories, rv);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        rv.setAdapter(this.adapter);
        // notifyForDescendants is true, so a change on any URI under either root triggers a
        // rebuild.
        this.getContentResolver().registerContentObserver(getContentUri("ITEM_MCL"), true, this.masterObserver);
        this.getContentResolver().registerContentObserver(getContentUri("ITEM_LOCAL"), true, this.localObserver);
        this.adapter.listener = new CategoryActivityRef(this);
    }

    /**
     * Gives [master title, sorted master categories, local title, sorted local categories].
     * Sorting each group separately keeps the title rows at the head of their groups. The list
     * named localCategories actually collects master names from getMasterCategories, and those
     * names then filter the local query.
     */
    public List<CategoryModel> buildCategoryList(Context context) {
        ArrayList categoryList = new ArrayList();
        ArrayList<String> localCategories = new ArrayList<>();
        Resources res = context.getResources();
        categoryList.add(new Title(res.getString(R.string.tasksnotesui_mcl_title)));
        List masterCategories = getMasterCategories(context, localCategories);
        Collections.sort(masterCategories, new CategoryComparator());
        categoryList.addAll(masterCategories);
        // The local group heading depends on the app variant.
        int localStringId = AppConstants.appType == AppConstants.AppType.TASKS ? R.string.tasksnotesui_local_tasks_title : R.string.tasksnotesui_local_notes_title;
        categoryList.add(new Title(res.getString(localStringId)));
        List localCategories2 = getLocalCategories(context, localCategories);
        Collections.sort(localCategories2, new CategoryComparator());
        categoryList.addAll(localCategories2);
        return categoryList;
    }

    /**
     * Queries names sorted by name and skips any name present in masterCategoryNames. A null
     * cursor gives an empty list.
     */
    public static List<CategoryModel> getLocalCategories(Context context, ArrayList<String> masterCategoryNames) {
        ArrayList localCategories = new ArrayList();
        Cursor localCategoryCursor = context.getContentResolver().query(getContentUri("ITEM_LOCAL"), NameProjection.NAME_PROJECTION, null, null, "name");
        if (localCategoryCursor != null) {
            try {
                boolean hasNext = localCategoryCursor.moveToFirst();
                while (hasNext) {
                    String name = localCategoryCursor.getString(localCategoryCursor.getColumnIndex("name"));
                    if (!masterCategoryNames.contains(name)) {
                        // The tag's color resource is resolved to a color int and then to its
                        // palette index. So a local category stores an index, while a master
                        // category stores the color column value directly.
                        int colorResId = ColorUtils.queryColorForTag(name, context);
                        int color = context.getColor(colorResId);
                        int index = ColorUtils.indexOfColor(context, color);
                        CategoryModel categoryModel = new LocalCategory(name, index);
                        localCategories.add(categoryModel);
                    }

                    hasNext = localCategoryCursor.moveToNext();
                }
            } catch (Throwable error) {
                try {
                    localCategoryCursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        }

        if (localCategoryCursor != null) {
            localCategoryCursor.close();
        }

        return localCategories;
    }

    /**
     * Besides returning the models, appends each name to the caller's list, including any
     * duplicates.
     */
    public static List<CategoryModel> getMasterCategories(Context context, ArrayList<String> masterCategoryNames) {
        ArrayList masterCategories = new ArrayList();
        Cursor masterCategoryCursor = context.getContentResolver().query(getContentUri("ITEM_MCL"), ProviderContract.LIST_PROJECTION, null, null, "name");
        if (masterCategoryCursor != null) {
            try {
                boolean hasNext = masterCategoryCursor.moveToFirst();

                while (hasNext) {
                    long id = masterCategoryCursor.getLong(masterCategoryCursor.getColumnIndex("_id"));
                    String name = masterCategoryCursor.getString(masterCategoryCursor.getColumnIndex("name"));
                    int color = masterCategoryCursor.getInt(masterCategoryCursor.getColumnIndex("color"));
                    // Other code depends on this side effect to exclude master names from the
                    // local list.
                    masterCategoryNames.add(name);
                    CategoryModel categoryModel = new MasterCategoryModel(id, name, color);
                    masterCategories.add(categoryModel);
                    hasNext = masterCategoryCursor.moveToNext();
                }
            } catch (Throwable error) {
                try {
                    masterCategoryCursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        }

        if (masterCategoryCursor != null) {
            masterCategoryCursor.close();
        }

        return masterCategories;
    }

    /**
     * Any source other than "ITEM_MCL" maps to the tag URI, including "ITEM_LOCAL".
     */
    public static Uri getContentUri(String source) {
        Uri uri;
        if (source.equals("ITEM_MCL")) {
            uri = ProviderContract.getContentUri();
        } else {
            if (AppConstants.appType == AppConstants.AppType.TASKS) {
                uri = TagContract.TAG_URI;
            } else {
                uri = TagUris.TAG_URI;
            }
        }

        return uri;
    }

    /**
     * If a dialog with the tag already exists, nothing happens, so a second tap cannot stack
     * dialogs. A null model means add, and a non-null model is edited. The dialog receives the
     * full merged category list.
     */
    public final void showEditDialog(CategoryModel model) {
        this.editDialog = (CategoryEditDialog) this.getSupportFragmentManager().findFragmentByTag("CATEGORY_EDIT_DIALOG_TAG");
        if (this.editDialog == null) {
            List allCategories = getAllCategories(this);
            this.editDialog = new CategoryEditDialog();
            Bundle args = new Bundle();
            boolean isAdd = model == null;
            args.putBoolean("IS_ADD_KEY", isAdd);
            // Copied into an ArrayList because putParcelableArrayList requires that type.
            args.putParcelableArrayList("ALL_CATEGORIES_KEY", new ArrayList(allCategories));
            if (isAdd) {
                // New categories take the next color of the palette in turn
                CategoryModel cm = new CategoryModel(-1L, "", ColorUtils.cursor++ % ColorUtils.SWATCH_ALL.length, "ITEM_MCL");
                args.putParcelable("MODEL_KEY", cm);
            } else {
                args.putParcelable("MODEL_KEY", model);
            }
            this.editDialog.setArguments(args);
            this.editDialog.callback = this;
            this.editDialog.show(this.getSupportFragmentManager(), "CATEGORY_EDIT_DIALOG_TAG");
        }
    }

    /**
     * A sync is requested only when an Android account exists, but the toast is shown either way.
     */
    public final void requestSync() {
        Account account = AccountManager.getAndroidAccount();
        if (account != null) {
            SyncUtilities.requestSync(account, AppConstants.getSyncAuthority(), false, true);
        }

        AppUtils.showToast(this, R.string.tasksnotesui_snack_bar_sync_updating_mcl, 0);
    }

    /**
     * Both the adapter and its divider decoration receive the same rebuilt list, so the dividers
     * match the rows. A full notifyDataSetChanged follows. The observers and the edit dialog call
     * this.
     */
    @Override
    public void onCategoryChanged() {
        List<CategoryModel> categories = this.buildCategoryList(this);
        CategoryAdapter adapter = this.adapter;
        adapter.categories = categories;
        CategoryDividerDecoration decoration = adapter.decoration;
        decoration.categories = categories;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Rewrites tags in tasks or notes, depending on the app variant. LIKE matches oldName as a
     * substring, so renaming "Work" also selects a row tagged "Workout". Only exact elements are
     * replaced, so such a row is written back with the same tags. Each row is updated separately
     * by its _id.
     */
    @Override
    public void onCategoryRenamed(final String oldName, final String newName) {
        Uri uri;
        if (AppConstants.appType == AppConstants.AppType.TASKS) {
            uri = TaskContract.TASK_URI;
        } else {
            uri = NotesContract.NOTES_URI;
        }

        Cursor cursor = this.getContentResolver().query(uri, new String[]{"_id", "tags"}, "tags" + " LIKE ('%' || ? || '%')", new String[]{oldName}, null);
        if (cursor != null) {
            try {
                boolean hasNext = cursor.moveToFirst();

                while (hasNext) {
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));

                    // Tags are stored as one tab-separated string
                    String tagsString = cursor.getString(cursor.getColumnIndex("tags"));
                    String[] tagsArray = AppUtils.splitTabs(tagsString);
                    if (tagsArray != null) {
                        for (int i = 0; i < tagsArray.length; ++i) {
                            if (tagsArray[i].equals(oldName)) {
                                tagsArray[i] = newName;
                            }
                        }
                    }

                    // A missing or empty tag array stores null in the tags column.
                    tagsString = null;
                    if (tagsArray != null && tagsArray.length != 0) {
                        tagsString = TextUtils.join("\t", tagsArray);
                    }

                    ContentValues tagsValues = new ContentValues();
                    tagsValues.clear();
                    tagsValues.put("tags", tagsString);
                    this.getContentResolver().update(uri, tagsValues, "_id" + " == ?", new String[]{Long.toString(id)});
                    hasNext = cursor.moveToNext();
                }
            } catch (Throwable error) {
                try {
                    cursor.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.category_menu, menu);
        AppHelpers.tintMenuIcons(this, menu);
        return true;
    }

    /**
     * Both observers are removed, and the dialog's callback is cleared so it cannot call into this
     * destroyed activity. This happens before super.onDestroy.
     */
    public void onDestroy() {
        this.getContentResolver().unregisterContentObserver(this.masterObserver);
        this.getContentResolver().unregisterContentObserver(this.localObserver);
        CategoryEditDialog editDialog = (CategoryEditDialog) this.getSupportFragmentManager().findFragmentByTag("CATEGORY_EDIT_DIALOG_TAG");
        if (editDialog != null) {
            editDialog.callback = null;
        }

        super.onDestroy();
    }

    /**
     * Sync triggers a sync request, add opens the dialog with no model, and home behaves like
     * back. Any other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.categories_sync) {
            this.requestSync();
        } else if (item.getItemId() == R.id.categories_add) {
            this.showEditDialog((CategoryModel) null);
            AnalyticsTracker.recordAdoption("Add/Create Category");
        } else if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Paired with onStop so the feature is marked active only while the screen is visible.
     */
    public void onStart() {
        super.onStart();
        AnalyticsTracker.recordFeatureActive("Category Manager");
    }

    public void onStop() {
        super.onStop();
        AnalyticsTracker.recordFeatureInactive("Category Manager");
    }

    /**
     * The null handler means onChange runs on whatever thread delivers the notification. That is
     * why the rebuild is posted to the UI thread.
     */
    public class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            super(null);
        }

        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            CategoryListActivity.this.runOnUiThread(() -> {
                onCategoryChanged();
            });

        }
    }
}
