/*
 * Builds the entries of the notes drawer in loadInBackground. These are an all-notes item, a
 * recent-tags section, an all-tags section, and a folders section when a syncable folder exists,
 * then a closing divider and rate item. Each section starts with a label, and the section's
 * children are listed only when the label's key is in selectedTags, so that set decides which
 * sections are expanded. The same set is also given to the folder selector as folder ids. Every
 * counted item costs one content-provider query through countItems, which needs this object to be
 * a TaskIconsAdapter and filterSource to be an AppContentResolver.
 */
package app.drawer;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import b.a.drawer.ColorHandler;
import b.a.drawer.DrawerDivider;
import b.a.drawer.DrawerEntry;
import b.a.drawer.DrawerItem;
import b.a.drawer.DrawerMarker;
import b.a.drawer.FolderDrawerItem;
import b.a.drawer.LabelDrawerItem;
import b.a.drawer.SelectableDrawerItem;
import b.a.drawer.RateDrawerItem;
import b.a.loader.ResultLoader;
import b.a.notes.db.NotesContract;
import app.notes.list.adapter.AppContentResolver;
import app.notes.list.adapter.icons.TaskIconsAdapter;
import app.tags.util.ColorUtils;
import app.ui.drawer.SyncFolderSelector;
import app.ui.drawer.model.FolderNode;
import app.ui.drawer.model.SubFolderNode;
import app.tree.model.TreeNode;
import email.folders.Folder;
import email.folders.FolderManager;
import app.gcs2.AppLog;
import common.util.MenuHelper;

import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.managecategories.CategoryListActivity;
import com.garrobex.tasksnotes.ui.managecategories.CategoryModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Base for notes drawer
 */
public abstract class FilterDrawerBase extends ResultLoader {

    public final Context context;
    public final Drawable whiteIcon;
    public final Drawable blackIcon;
    /**
     * Shared by every label and item built here.
     */
    public final ColorHandler counter;
    /**
     * A copy of tagsToSelect, so later changes to the caller's list have no effect here, and
     * duplicate keys collapse into one.
     */
    public Set<String> selectedTags;
    /**
     * Must be an AppContentResolver whenever countItems runs a query, or the cast there throws.
     */
    public DrawerMarker filterSource;

    public FilterDrawerBase(Context context, DrawerMarker filterSource, List<String> tagsToSelect) {
        super(context);
        this.context = context;
        this.filterSource = filterSource;
        selectedTags = new HashSet<>(tagsToSelect);
        counter = new ColorHandler(context);

        // Default tag icons; the white one is what items show when a tag has no colour.
        blackIcon = context.getDrawable(R.drawable.tasksnotesui_icon_details_categories_black);
        whiteIcon = context.getDrawable(R.drawable.tasksnotesui_icon_details_categories_white);
    }

    @Override
    public Object loadInBackground() {
        // the items are only built for the notes drawer loader, which holds the fields used below
        TaskIconsAdapter loader = (TaskIconsAdapter) this;
        List<Object> items = new ArrayList<>();

        // All notes
        SelectableDrawerItem item = new SelectableDrawerItem(resources().getString(com.garrobex.gd.notes.R.string.all_notes), counter,
                loader.iconProvider);
        // Counting happens before the item is added, so its count is already set when the list is
        // returned.
        countItems(item);
        items.add(item);

        // categories
        ArrayList<CategoryModel> allCategories = (ArrayList<CategoryModel>) CategoryListActivity.getAllCategories(context);
        // With no categories both tag sections are skipped, but the folder section and the closing
        // items are still built.
        if (allCategories.isEmpty()) {
            AppLog.logWarning(this, "No categories");
        } else {
            int size = allCategories.size();
            // More than six categories turns on the recent-tags section and renames the full
            // section: 7 categories gives both sections with the all-tags title, while 6 gives
            // only the plain tags label.
            boolean trimList = size > 6;
            // Most-recently-used tags; an empty list leaves out the recent-tags section even when
            // trimList is true.
            final LinkedList<String> limit = MenuHelper.getMruTags();

            if (!limit.isEmpty()) {
                if (trimList) {
                    final String key = resources().getString(R.string.tasksnotesui_recent_tags);
                    boolean isSelected = isSelected(key);
                    items.add(new DrawerDivider());
                    items.add(new LabelDrawerItem(key, isSelected, counter));
                    if (isSelected) {
                        for (final String entry : limit) {
                            Drawable blackIcon = this.blackIcon;
                            Drawable whiteIcon = this.whiteIcon;
                            int queryResult = ColorUtils.queryColorForTag(entry, context);
                            // A black colour makes both icons the black default, no colour keeps
                            // the defaults, and any other colour tints a fresh copy of the plain
                            // icon. Only whiteIcon reaches createItem.
                            if (queryResult == R.color.ews_color_black) {
                                whiteIcon = blackIcon;
                            } else if (queryResult != R.color.ews_color_none) {
                                blackIcon = ColorUtils.tintDrawable(context, queryResult, context.getDrawable(R.drawable.tasksnotesui_icon_details_categories));
                                whiteIcon = blackIcon;
                            }

                            // Recent-tag items are type 4 and category items type 3. Both filter
                            // the tags column with a tab delimiter, so a note whose tags field
                            // lists several tab-separated names is counted under each of them.
                            items.add(createItem(4, entry, whiteIcon, "tags", entry, "\t"));
                        }
                    }
                }
            }

            //all categories
            if (size > 0) {
                String key = resources().getString(trimList ? R.string.tasksnotesui_all_tags : R.string.tasksnotesui_tags);
                boolean isSelected = isSelected(key);

                items.add(new DrawerDivider());
                items.add(new LabelDrawerItem(key, isSelected, counter));
                if (isSelected) {
                    int index = 0;
                    for (final CategoryModel category : allCategories) {
                        final String categoryName = category.getName();
                        final int categoryPosition = category.getPosition();

                        Drawable blackIcon = this.blackIcon;
                        Drawable whiteIcon = this.whiteIcon;
                        // Category colours are resolved from name and position, while recent tags
                        // use a per-tag query through the context.
                        int queryResult = ColorUtils.resolveColor(categoryName, categoryPosition);
                        if (queryResult == R.color.ews_color_black) {
                            whiteIcon = blackIcon;
                        } else if (queryResult != R.color.ews_color_none) {
                            blackIcon = ColorUtils.tintDrawable(context, queryResult, context.getDrawable(R.drawable.tasksnotesui_icon_details_categories));
                            whiteIcon = blackIcon;
                        }
                        items.add(createItem(3, categoryName, whiteIcon, "tags", categoryName, "\t"));

                        // The index is incremented before the test, so the loop breaks right after
                        // the 201st item is added, capping the section at 201 entries.
                        if (++index > 200) {
                            break;
                        }
                    }
                }
            }
        }

        // folders
        if (FolderManager.INSTANCE.findSyncableFolder() != null) {
            String key = context.getResources().getString(R.string.tasksnotesui_folders);
            boolean isSelected = isSelected(key);

            items.add(new DrawerDivider());
            items.add(new LabelDrawerItem(key, isSelected, counter));
            if (isSelected) {
                SyncFolderSelector folderSelector = new SyncFolderSelector();
                // The selector receives selectedTags as its folder ids, so the same set drives
                // both section expansion and folder selection.
                folderSelector.folderIds = selectedTags;
                ArrayList<Folder> folders = new ArrayList<>();
                // The root comes from the selector's own folderKind lookup rather than from the
                // FolderManager call above, so there is at most one root.
                Folder f = folderSelector.folderKind.findSyncableFolder();
                if (f != null) {
                    folders.add(f);
                }
                ArrayList<TreeNode> treeNodes = new ArrayList<>(folders.size());
                for (Folder folder : folders) {
                    treeNodes.add(new SubFolderNode(null, folder));
                }
                folderSelector.selectMatching(treeNodes);
                // Roots are assigned after selectMatching has run on the same node list, and
                // flatten then walks them.
                folderSelector.roots = treeNodes;
                for (TreeNode treeNode : folderSelector.flatten()) {
                    // Every flattened node must be a FolderNode, or the cast throws. The item's
                    // display and icons come from the subclass fields read through the adapter
                    // cast.
                    FolderDrawerItem item2 = new FolderDrawerItem((FolderNode) treeNode, loader.folders, loader.folderStyle);
                    countItems(item2);
                    items.add(item2);
                }
            }
        }

        // The divider and rate item always end the list, even when no other section was added.
        items.add(new DrawerDivider());
        items.add(new RateDrawerItem());
        return items;
    }

    public Resources resources() {
        return context.getResources();
    }

    /**
     * A label expands its section exactly when its key is in selectedTags.
     */
    public boolean isSelected(String key) {
        return selectedTags.contains(key);
    }

    /**
     * Every item built here is counted at once, which costs a provider query whenever the item has
     * a filter field.
     */
    public DrawerEntry createItem(int type, String title, Drawable icon, String filterField, String filterValue, String filterKind) {
        DrawerItem item = new DrawerItem(type, title, icon, filterField, filterValue, filterKind, counter);
        countItems(item);
        return item;
    }

    /**
     * Counts the notes that the item selects and stores the count on the item.
     */
    public DrawerEntry countItems(DrawerEntry item) {
        // A query runs only for items with a filter field, items of type 1, or type 5 folder items
        // whose folder syncs. Other items keep whatever count they already had.
        int itemType = item.getType();
        String filterField = item.getFilter();
        int count = 0;

        // type 5 items are folder items, which are counted only when their folder syncs
        if (filterField != null || itemType == 1
                || (item.getType() == 5 && ((FolderDrawerItem) item).folder.folderEntry.shouldSync())) {
            // filterSource must be an AppContentResolver here, or the cast throws.
            AppContentResolver source = (AppContentResolver) filterSource;
            String filter = item.getFilter();
            String value = item.getValue();
            String delimiter = item.getDescription();
            List<String> selectionArgs = new ArrayList<>();
            String selection;
            // An empty filter field uses the bare _id selection with no arguments, and without a
            // delimiter the match is exact.
            if (!TextUtils.isEmpty(filter)) {
                if (!TextUtils.isEmpty(delimiter)) {
                    // the value alone, or as the last, first or a middle entry of a delimited list
                    selection = "( ( " + filter + " = ? ) OR "
                            + "( " + filter + " LIKE ? ) OR "
                            + "( " + filter + " LIKE ? ) OR "
                            + "( " + filter + " LIKE ? ) "
                            + ")";
                    // With value work and a tab delimiter, the four arguments are work, %\twork,
                    // work\t% and %\twork\t%. They match a field that equals work, ends with it,
                    // starts with it, or holds it between two tabs.
                    selectionArgs.add(value);
                    selectionArgs.add("%" + delimiter + value);
                    selectionArgs.add(value + delimiter + "%");
                    selectionArgs.add("%" + delimiter + value + delimiter + "%");
                } else {
                    selection = filter + " = ?";
                    selectionArgs.add(value);
                }
            } else {
                selection = "_id";
            }
            // Try-with-resources closes the cursor, and a null cursor leaves the count at 0 but
            // still stores it.
            try (Cursor cursor = source.contentResolver.query(NotesContract.LIST_URI, NotesContract.PROJECTION, selection,
                    selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]), null)) {
                if (cursor != null) {
                    count = cursor.getCount();
                }
            }
            item.setElementsCount(count);
        }
        return item;
    }
}
