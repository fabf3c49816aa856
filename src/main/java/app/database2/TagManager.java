/*
 * Keeps a normalized tag store in step with one item table whose tags column holds tab-separated
 * tag names: "Tags" has one row per unique name, and "TagLinks" pairs tag ids with item ids. The
 * provider hooks (insertRow, updateRows, upsertRow, deleteRows, deleteAll) skip every other table.
 * They then insert new tags and links, diff an item's stored tags against the new value, or purge
 * tags that no link refers to. Observers of notifyUri are told only when Tags rows were actually
 * inserted or deleted. Static helpers build the schema, split tab-joined strings, and redirect a
 * query to Tags.
 */
package app.database2;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.analytics.AppUtils;
import app.gcs2.AppLog;
import app.provider.column.NameProjection;
import com.google.common.base.Preconditions;

import com.garrobex.providers.SyncProvider;
import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;
import com.solmetro.gd.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class TagManager implements DatabaseOperations {
    private static final String LOG_TAG = "TagManager";
    /**
     * Only used to call notifyOrDefer on notifyUri after Tags rows change.
     */
    public final SyncProvider provider;
    public final SQLiteOpenHelper dbHelper;
    public final Uri notifyUri;
    public final String tableName;
    /**
     * Column in tableName whose string value is the tab-separated list of tag names.
     */
    public final String tagsColumn;
    /**
     * Column read by isDeletedFlagSet; an integer value of 1 marks the item as deleted.
     */
    public final String deletedColumn;

    /**
     * All six arguments are required; a null makes the matching checkNotNull throw, so no instance
     * is produced.
     */
    public TagManager(
            SyncProvider syncProvider,
            SQLiteOpenHelper dbHelper,
            String tableName,
            String columnName,
            String deletedColumnName,
            Uri notifyUri) {
        this.provider = syncProvider;
        Preconditions.checkNotNull(this.provider, "Provider cannot be null");
        this.dbHelper = dbHelper;
        Preconditions.checkNotNull(this.dbHelper, "DB helper cannot be null");
        this.tableName = tableName;
        Preconditions.checkNotNull(this.tableName, "Table name cannot be null");
        this.tagsColumn = columnName;
        Preconditions.checkNotNull(this.tagsColumn, "Name of tags column cannot be null");
        this.deletedColumn = deletedColumnName;
        Preconditions.checkNotNull(this.deletedColumn, "Name of deleted column cannot be null");
        this.notifyUri = notifyUri;
        Preconditions.checkNotNull(this.notifyUri, "Tags notification uri cannot be null");
    }

    /**
     * Reads the column as a string, so an absent key or a null value yields an empty list, while a
     * null cv or columnName throws.
     */
    public static ArrayList<String> parseTags(ContentValues cv, String columnName) {
        Preconditions.checkNotNull(cv, "ContentValues cannot be null");
        Preconditions.checkNotNull(columnName, "Tags column name cannot be null");
        return splitTags(cv.getAsString(columnName));
    }

    /**
     * Null or empty input returns an empty list without calling AppUtils.splitTabs; otherwise each
     * piece is trimmed and blank pieces are dropped, so " x", "", "y" become ["x", "y"].
     * Duplicates are kept; normalizeTags is what removes them.
     */
    public static ArrayList<String> splitTags(String joinedTabSeparated) {
        if (joinedTabSeparated == null || joinedTabSeparated.isEmpty()) {
            return new ArrayList<>();
        }
        String[] raw = AppUtils.splitTabs(joinedTabSeparated);
        ArrayList<String> result = new ArrayList<>();
        for (String value : raw) {
            value = value.trim();
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            result.add(value);
        }
        return result;
    }

    public static void createSchema(
            final int option,
            final SchemaBuilder builder,
            String tableName) {
        // "Tags" - map of all tags (each tag is unique)
        final SchemaBuilder.ColumnBuilder tagsTable = builder.table(option, -1, "Tags");
        tagsTable.column(option, -1, "_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        tagsTable.column(option, -1, "name", "TEXT NOT NULL");
        // ON CONFLICT IGNORE lets the multi-row INSERT in insertTagsAndLinks skip names that
        // already exist instead of failing, so its change count covers only new names.
        tagsTable.constraint(option, -1, "Tags_name_uq", "UNIQUE (name) ON CONFLICT IGNORE");

        // "TagLinks" - relation of tag to item
        final SchemaBuilder.ColumnBuilder tagLinksTable = builder.table(option, -1, "TagLinks");
        tagLinksTable.column(option, -1, "tag_id", "INTEGER");
        tagLinksTable.column(option, -1, "item_id", "INTEGER");
        // The unique pair is what lets "INSERT OR IGNORE INTO TagLinks" skip links that already
        // exist.
        tagLinksTable.constraint(option, -1, "TagLinks_uq", "UNIQUE (tag_id, item_id)")
                .constraint(option, -1, "TagLinks_tag_id_fk", "FOREIGN KEY (tag_id) REFERENCES Tags(_id)")
                .constraint(option, -1, "TagLinks_item_id_fk", "FOREIGN KEY (item_id) REFERENCES " + tableName + "(" + "_id" + ") ON DELETE CASCADE");
    }

    /**
     * A caller-supplied non-empty projection is kept; only a null or zero-length one is replaced
     * with the name projection.
     */
    public static void prepareTagsQuery(SyncProvider.QueryParams qp) {
        Preconditions.checkNotNull(qp, "QueryParams cannot be null");
        qp.table = "Tags";
        if (qp.projection == null || qp.projection.length == 0) {
            qp.projection = NameProjection.NAME_PROJECTION;
        }
    }

    @Override
    public void insertRow(String table, long id, ContentValues cv) {
        // The hooks are called for every table, so anything that is not the managed item table is
        // ignored; TextUtils.equals also tolerates a null table.
        if (!TextUtils.equals(this.tableName, table)) {
            return;
        }
        try {
            Preconditions.checkNotNull(cv, "ContentValues cannot be null");
            int insertedTagsNumber = 0;
            // A missing tags key means the insert carried no tags, so no tags or links are written
            // and no notification is sent.
            if (cv.containsKey(this.tagsColumn)) {
                ArrayList<String> tags = parseTags(cv, this.tagsColumn);
                if (!tags.isEmpty()) {
                    insertedTagsNumber = insertTagsAndLinks(tags, id);
                }
            }
            // insertedTagsNumber counts only newly created Tags rows, so inserting an item whose
            // tags all exist already adds links but does not notify.
            if (insertedTagsNumber > 0) {
                this.provider.notifyOrDefer(this.notifyUri);
            }
        } catch (Exception e) {
            AppLog.logInfoFormat(this, LOG_TAG, "Unable to manage tags on inserting an item: %s", e.toString());
        }
    }

    /**
     * The id is not used: links of the removed row go through the foreign-key cascade, and this
     * hook only purges tags left without links.
     */
    @Override
    public void deleteRows(String table, long id) {
        if (!TextUtils.equals(this.tableName, table)) {
            return;
        }
        try {
            deleteOrphanTagsAndNotify();
        } catch (Exception e) {
            AppLog.logInfoFormat(this, LOG_TAG, "Unable to manage tags on deleting an item: %s", e.toString());
        }
    }

    @Override
    public void updateRows(int rowsUpdated, String table, ContentValues cv, String where, String[] whereArgs) {
        if (!TextUtils.equals(this.tableName, table)) {
            return;
        }
        // When the update matched no rows there is nothing to reconcile.
        if (rowsUpdated <= 0) {
            return;
        }

        // This branch runs outside the try block below, so an exception from
        // deleteOrphanTagsAndNotify reaches the caller instead of being logged.
        if (isDeletedFlagSet(cv)) {
            // Item is deleted - that's why we have to delete all not used tags and notify observers
            deleteOrphanTagsAndNotify();
            return;
        }

        // Items are updated - we have to update tags and tag links
        Cursor itemsCursor = null;
        try {
            // Runs the update's own where clause again, selecting only _id, to find the item ids
            // whose tag links must be reconciled.
            itemsCursor = this.dbHelper.getReadableDatabase().query(
                    this.tableName,
                    new String[]{"_id"},
                    where,
                    whereArgs,
                    null,
                    null,
                    null);
            // An empty result leaves the loop below unreached; the finally block still closes the
            // cursor.
            if (!itemsCursor.moveToFirst()) {
                return;
            }

            int idColumnIndex = itemsCursor.getColumnIndex("_id");

            ArrayList<Long> itemIdList = new ArrayList<>();
            do {
                long id = itemsCursor.getLong(idColumnIndex);
                itemIdList.add(id);
            } while (itemsCursor.moveToNext());

            // updateTagLinks sends its own notification, so none is sent here.
            updateTagLinks(itemIdList, cv);
        } catch (Exception e) {
            AppLog.logInfoFormat(this, LOG_TAG, "Unable to manage tags on updating items: %s", e.toString());
        } finally {
            if (itemsCursor != null) {
                itemsCursor.close();
            }
        }
    }

    /**
     * Same purge as deleteRows, but skipped when the delete reported zero rows.
     */
    @Override
    public void deleteAll(int rowsDeleted, String table, String where, String[] whereArgs) {
        if (!TextUtils.equals(this.tableName, table)) {
            return;
        }
        if (rowsDeleted > 0) {
            try {
                deleteOrphanTagsAndNotify();
            } catch (Exception e) {
                AppLog.logInfoFormat(this, LOG_TAG, "Unable to manage tags on deleting items: %s", e.toString());
            }
        }
    }

    @Override
    public void upsertRow(String table, long id, ContentValues cv) {
        if (!TextUtils.equals(this.tableName, table)) {
            return;
        }

        try {
            // A single-row counterpart of updateRows: a set deleted flag purges orphan tags, and
            // anything else diffs this one id's links.
            if (isDeletedFlagSet(cv)) {
                deleteOrphanTagsAndNotify();
            } else {
                ArrayList<Long> idList = new ArrayList<>();
                idList.add(id);
                updateTagLinks(idList, cv);
            }
        } catch (Exception e) {
            AppLog.logInfoFormat(this, LOG_TAG, "Unable to manage tags on updating an item: %s", e.toString());
        }
    }

    /**
     * The three transaction hooks do nothing; TagManager keeps no transaction state of its own.
     */
    @Override
    public void beginTransaction() {
    }

    @Override
    public void setTransactionSuccessful() {
    }

    @Override
    public void endTransaction() {
    }

    /**
     * The LEFT JOIN keeps every Tags row and leaves tag_id NULL where no link exists, so only
     * unlinked tags are deleted. For example, Tags {1:a, 2:b} with TagLinks {(1, 7)} deletes b and
     * returns 1.
     */
    public final int deleteOrphanTags() {
        // Query:
        //    DELETE FROM Tags WHERE _id IN
        //    (SELECT _id FROM Tags
        //        LEFT JOIN TagLinks ON Tags._id=TagLinks.tag_id
        //        WHERE tag_id IS NULL)
        String queryString = String.format(Locale.US, "DELETE FROM %s WHERE %s IN ", "Tags", "_id")
                + String.format(Locale.US, "(SELECT %s FROM %s LEFT JOIN %s ON %s.%s=%s.%s ", "_id", "Tags", "TagLinks", "Tags", "_id", "TagLinks", "tag_id")
                + String.format(Locale.US, "WHERE %s IS NULL)", "tag_id");
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        // The statement is compiled on each call and closed in finally, even when execution
        // throws.
        final SQLiteStatement stmt = db.compileStatement(queryString);
        try {
            return stmt.executeUpdateDelete();
        } finally {
            stmt.close();
        }
    }

    /**
     * Notifies only when at least one tag was actually removed.
     */
    public final void deleteOrphanTagsAndNotify() {
        int deletedRowsNumber = deleteOrphanTags();
        if (deletedRowsNumber > 0) {
            this.provider.notifyOrDefer(this.notifyUri);
        }
    }

    /**
     * For each item, the tag names currently linked to it are read back and compared with the new
     * list. Old {a, b} against new {b, c} inserts c and its link, then deletes the link to a and
     * purges a if no item still uses it. One notification follows the loop, and only if Tags rows
     * were inserted or purged.
     */
    public final void updateTagLinks(ArrayList<Long> itemIdList, ContentValues cv) {
        Preconditions.checkNotNull(itemIdList, "List of item IDs cannot be null");
        Preconditions.checkNotNull(cv, "ContentValues cannot be null");
        // An absent key leaves links untouched, but a key present with a null or blank value
        // parses to an empty list, which removes every link of each item.
        if (itemIdList.isEmpty() || !cv.containsKey(this.tagsColumn)) {
            return;
        }

        int modifiedRowsSum = 0;
        ArrayList<String> oldTagList;

        // Compare old and new tag links and update in case links were changed
        // Steps:
        // - update items linked to tags
        // - delete orphan tags
        ArrayList<String> newTagList = parseTags(cv, this.tagsColumn);
        for (long itemId : itemIdList) {
            // The set of tags to assign to item
            Set<String> newTagSet = new HashSet<>(newTagList);

            // Get all tags assigned to item
            // Query:
            //    SELECT GROUP_CONCAT(Tags.name,'<tab>') FROM Tags
            //    JOIN TagLinks ON Tags._id=TagLinks.tag_id
            //    WHERE TagLinks.item_id = ?
            //    ORDER BY Tags.name
            String queryString = String.format(Locale.US, "SELECT GROUP_CONCAT(%s.%s,'\t') FROM %s ", "Tags", "name", "Tags")
                    + String.format(Locale.US, "JOIN %s ON %s.%s=%s.%s ", "TagLinks", "Tags", "_id", "TagLinks", "tag_id")
                    + String.format(Locale.US, "WHERE %s.%s = ? ", "TagLinks", "item_id")
                    + String.format(Locale.US, "ORDER BY %s.%s", "Tags", "name");
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            final SQLiteStatement stmt = db.compileStatement(queryString);
            stmt.bindLong(1, itemId);
            try {
                // GROUP_CONCAT joins the names with tabs, as the tags column does.
                String oldTags = stmt.simpleQueryForString();
                oldTagList = splitTags(oldTags);
            } finally {
                stmt.close();
            }
            Set<String> oldTagSet = new HashSet<>(oldTagList); // The set of tags that were assigned to item before

            // Tags to add
            Set<String> addedTagSet = new HashSet<>(newTagSet);
            // New minus old: names the item is not yet linked to.
            addedTagSet.removeAll(oldTagSet);
            ArrayList<String> tagsToAdd = new ArrayList<>(addedTagSet);

            // Insert new tags+links
            int insertedRowsNumber = insertTagsAndLinks(tagsToAdd, itemId);

            // Tags to remove
            oldTagSet = new HashSet<>(oldTagList);
            // Old minus new: names whose links to this item must go.
            oldTagSet.removeAll(newTagSet);
            ArrayList<String> tagsToRemove = new ArrayList<>(oldTagSet);

            // Delete removed links & orphan tags
            int deletedRowsNumber = 0;
            // Links are deleted and orphans purged only when some tag was removed from this item.
            if (!tagsToRemove.isEmpty()) {
                if (!tagsToRemove.isEmpty()) {
                    // Query:
                    //     DELETE FROM TagLinks
                    //     WHERE TagLinks.item_id = ?
                    //     AND TagLinks.tag_id IN
                    //     (SELECT Tags._id FROM Tags
                    //         WHERE Tags.name IN (tag1_name, tag2_name))
                    String template = String.format(Locale.US, "DELETE FROM %s ", "TagLinks")
                            + String.format(Locale.US, "WHERE %s.%s = ? ", "TagLinks", "item_id")
                            + String.format(Locale.US, "AND %s.%s IN ", "TagLinks", "tag_id")
                            + String.format(Locale.US, "(SELECT %s.%s FROM %s WHERE %s.%s IN (", "Tags", "_id", "Tags", "Tags", "name");
                    SQLiteDatabase db2 = this.dbHelper.getWritableDatabase();
                    ArrayList<String> argList = new ArrayList<>();
                    StringBuilder sb = new StringBuilder();
                    // Builds one placeholder per removed name; the trailing "))" closes both the
                    // IN list and the subquery. Two names give "... IN (?, ?))".
                    sb.append(template);
                    Preconditions.checkNotNull(tagsToRemove, "List of tags cannot be null");
                    Preconditions.checkArgument(tagsToRemove.size() > 0, "List of tags cannot be empty");
                    Preconditions.checkNotNull(argList, "List of args cannot be null");
                    for (Iterator<String> iterator = tagsToRemove.iterator(); iterator.hasNext(); ) {
                        String name = iterator.next();
                        sb.append("?");
                        argList.add(name);
                        if (iterator.hasNext()) {
                            sb.append(", ");
                        }
                    }
                    sb.append("))");

                    final SQLiteStatement stmt2 = db2.compileStatement(sb.toString());
                    // Index 1 is the item id and the names follow from index 2; for names [a, b]
                    // and item 7 the bindings are 1=7, 2=a, 3=b.
                    stmt2.bindLong(1, itemId);
                    int i = 2;
                    for (String bind: argList) {
                        stmt2.bindString(i, bind);
                        ++i;
                    }
                    try {
                        stmt2.executeUpdateDelete();
                    } finally {
                        stmt2.close();
                    }
                }

                // Unlinking may leave a tag used by no item, so orphans are purged right away and
                // counted toward the notification.
                int orphansTagsNumber = deleteOrphanTags();

                deletedRowsNumber += orphansTagsNumber;
            } // if

            // Only Tags rows created or purged are summed; deleting a link whose tag survives adds
            // nothing.
            modifiedRowsSum += insertedRowsNumber + deletedRowsNumber;
        } // for

        if (modifiedRowsSum > 0) {
            this.provider.notifyOrDefer(this.notifyUri);
        }
    }

    /**
     * True only when the value reads as the Integer 1; an absent key, a null, 0 or a value that
     * cannot be read as an integer all give false.
     */
    public final boolean isDeletedFlagSet(ContentValues cv) {
        return cv.containsKey(this.deletedColumn)
                && Integer.valueOf(1).equals(cv.getAsInteger(this.deletedColumn));
    }

    /**
     * Deduplicates in place, keeping the first occurrence order, so parsed ["b", "a", "b"] is
     * rejoined as ["b", "a"]. If every part is blank the column is set to null rather than
     * removed; a null cv or absent key is left alone.
     */
    public void normalizeTags(ContentValues tagsCv) {
        if (tagsCv == null || !tagsCv.containsKey(this.tagsColumn)) {
            return;
        }
        ArrayList<String> parts = parseTags(tagsCv, this.tagsColumn);
        Set<String> uniqueParts = new LinkedHashSet<>(parts.size());
        uniqueParts.addAll(parts);
        parts.clear();
        parts.addAll(uniqueParts);
        if (!parts.isEmpty()) {
            String joinedTabSeparated = AppUtils.joinTabsOrNull(parts);
            tagsCv.put(this.tagsColumn, joinedTabSeparated);
        } else {
            tagsCv.putNull(this.tagsColumn);
        }
    }

    /**
     * Runs two statements and returns the number of newly created Tags rows, not the number of
     * links written. A null or empty list returns 0 before any SQL runs.
     */
    public final int insertTagsAndLinks(ArrayList<String> tags, long itemId) {
        int insertedTagsNumber = 0;

        // tags may be null or empty - in that case further operations are skipped
        if (tags == null || tags.isEmpty()) {
            return insertedTagsNumber;
        }

        // Insert tags
        if (!tags.isEmpty()) {
            // Query:
            //     INSERT INTO Tags(name) VALUES (?), (?)
            String query = String.format(Locale.US, "INSERT INTO %s(%s) VALUES ", "Tags", "name");
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            ArrayList<String> argList = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            sb.append(query);
            Preconditions.checkNotNull(tags, "List of tags cannot be null");
            Preconditions.checkArgument(tags.size() > 0, "List of tags cannot be empty");
            Preconditions.checkNotNull(argList, "List of args cannot be null");
            for (Iterator<String> iterator = tags.iterator(); iterator.hasNext(); ) {
                String name = iterator.next();
                // Multi-row VALUES with one "(?)" per name, so [a, b] gives "VALUES (?), (?)";
                // bindAllArgsAsStrings binds the names from index 1 in list order.
                sb.append("(?)");
                argList.add(name);
                if (iterator.hasNext()) {
                    sb.append(", ");
                }
            }
            query = sb.toString();

            String[] argsStringArray = argList.toArray(new String[argList.size()]);

            final SQLiteStatement stmt = db.compileStatement(query);
            stmt.bindAllArgsAsStrings(argsStringArray);
            try {
                // Names skipped by the unique conflict clause are not counted in this result.
                insertedTagsNumber = stmt.executeUpdateDelete();
            } finally {
                stmt.close();
            }
        }

        // Insert links
        if (!tags.isEmpty()) {
            // Query:
            //     INSERT OR IGNORE INTO TagLinks(tag_id, item_id)
            //     SELECT Tags._id, ? FROM Tags
            //     WHERE Tags.name IN (?,?,?,?,?,?)
            String query = String.format(Locale.US, "INSERT OR IGNORE INTO %s(%s, %s) ", "TagLinks", "tag_id", "item_id")
                    + String.format(Locale.US, "SELECT %s.%s, ? FROM %s ", "Tags", "_id", "Tags")
                    + String.format(Locale.US, "WHERE %s.%s IN (", "Tags", "name");
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            ArrayList<String> argList = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            sb.append(query);
            Preconditions.checkNotNull(tags, "List of tags cannot be null");
            Preconditions.checkArgument(tags.size() > 0, "List of tags cannot be empty");
            Preconditions.checkNotNull(argList, "List of args cannot be null");
            for (Iterator<String> iterator = tags.iterator(); iterator.hasNext(); ) {
                String name = iterator.next();
                sb.append("?");
                argList.add(name);
                if (iterator.hasNext()) {
                    sb.append(", ");
                }
            }
            sb.append(')');

            final SQLiteStatement stmt = db.compileStatement(sb.toString());

            // The first placeholder is the item id in the SELECT list; names are bound from index
            // 2 onward.
            stmt.bindLong(1, itemId);
            int i = 2;
            for (String bind: argList) {
                stmt.bindString(i, bind);
                ++i;
            }
            try {
                // The link count is discarded; only the Tags insert count from the first statement
                // is returned.
                stmt.executeUpdateDelete();
            } finally {
                stmt.close();
            }
        }

        return insertedTagsNumber;
    }
}
