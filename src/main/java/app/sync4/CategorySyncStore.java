/*
 * Copies category rows between a content provider table and an in-memory CategoryList for sync.
 * loadLocalCategories queries the table at contentUri with no selection, turns each row into a
 * Category through readCategory and keys the result by display name. saveLocalCategories turns
 * each category back into one delete or insert operation and sends them all in a single applyBatch
 * call. Both methods use only the client and URI fixed at construction.
 */
package app.sync4;

import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import app.exchange.service.CategoryList;
import app.gcs2.AppLog;
import app.notes.list.AppHelpers;
import app.provider.ProviderContract;

import java.util.ArrayList;
import java.util.HashMap;

public final class CategorySyncStore {

    public final ContentProviderClient providerClient;
    public final Uri contentUri;

    public CategorySyncStore(ContentProviderClient providerClient, String authority) {
        this.providerClient = providerClient;
        // The URI is built once here, so reads and writes always address the same "/mcl" path
        // under the given authority.
        contentUri = AppHelpers.buildSyncUri(Uri.parse("content://" + authority + "/mcl"), -1L, true);
    }

    public CategoryList loadLocalCategories() {
        AppLog.logErrorMessage(this, "items-sync", "getLocalMcl");
        HashMap<String, CategoryList.Category> categories = new HashMap<>();

        // try-with-resources closes the cursor even when iteration fails; on a RemoteException the
        // categories read so far are still returned.
        try (Cursor itemsCursor = providerClient.query(contentUri,
                ProviderContract.ITEM_PROJECTION,
                null,
                null,
                null)) {
            if (itemsCursor != null) {
                while (itemsCursor.moveToNext()) {
                    CategoryList.Category category = readCategory(itemsCursor);
                    // Rows sharing a display name collapse into one entry, and the later row
                    // replaces the earlier one.
                    categories.put(category.displayName, category);
                }
            }
        } catch (RemoteException e) {
            AppLog.logInfoTagged("items-sync", "RemoteException", e);
        }

        return new CategoryList(categories);
    }

    public final CategoryList.Category readCategory(Cursor itemsCursor) {
        final int guidIndex = itemsCursor.getColumnIndex("syncServerId");
        // A missing syncServerId column yields an empty guid rather than null.
        String guid = -1 != guidIndex ? itemsCursor.getString(guidIndex) : "";
        final CategoryList.Category category = new CategoryList.Category(guid);

        final int categoryDisplayNameIndex = itemsCursor.getColumnIndex("name");
        // Every column is optional; an absent column leaves that Category field at whatever the
        // constructor set.
        if (-1 != categoryDisplayNameIndex) {
            category.displayName = itemsCursor.getString(categoryDisplayNameIndex);
        }
        final int categoryNameIndex = itemsCursor.getColumnIndex("server_name");
        if (-1 != categoryNameIndex) {
            category.name = itemsCursor.getString(categoryNameIndex);
        }
        final int lastTimeUsedIndex = itemsCursor.getColumnIndex("lastTimeUsed");
        if (-1 != lastTimeUsedIndex) {
            category.lastTimeUsed = itemsCursor.getString(lastTimeUsedIndex);
        }
        // The local "color" column feeds originalColor while "server_color" feeds color, and
        // saveLocalCategories writes them back the same way, so a load and save round trip keeps
        // each value in its column.
        final int colorIndex = itemsCursor.getColumnIndex("color");
        if (-1 != colorIndex) {
            category.originalColor = itemsCursor.getInt(colorIndex);
        }
        final int serverColorIndex = itemsCursor.getColumnIndex("server_color");
        if (-1 != serverColorIndex) {
            category.color = itemsCursor.getInt(serverColorIndex);
        }
        final int keyboardShortcutIndex = itemsCursor.getColumnIndex("keyboardShortcut");
        if (-1 != keyboardShortcutIndex) {
            category.keyboardShortcut = itemsCursor.getInt(keyboardShortcutIndex);
        }
        final int deletedIndex = itemsCursor.getColumnIndex("deleted");
        if (-1 != deletedIndex) {
            // Only a stored value of exactly 1 counts as deleted; for example 0 or 2 both read as
            // false.
            category.deleted = 1 == itemsCursor.getInt(deletedIndex);
        }
        AppLog.logErrorTagged("items-sync", "loaded category: " + category.displayName, null);
        return category;
    }

    public boolean saveLocalCategories(CategoryList categoryList) {
        AppLog.logErrorMessage(this, "items-sync", "updateLocalMcl");
        boolean successful = true;

        final ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        final String[] args = new String[1];
        for (CategoryList.Category category : categoryList.categories.values()) {
            if (category.deleted) {
                AppLog.logErrorTagged("items-sync", "delete category: " + category.displayName, null);
                String whereClause;
                // The guid is copied into args[0] inside the test; when it is null or empty the
                // delete falls back to matching by name, so a guid of "" and a display name "Red"
                // produce "name=?" with ["Red"].
                if (TextUtils.isEmpty(args[0] = category.guid)) {
                    whereClause = "name=?";
                    args[0] = category.displayName;
                } else {
                    whereClause = "syncServerId=?";
                }
                operations.add(ContentProviderOperation.newDelete(contentUri).withSelection(whereClause, args).build());
            } else {
                AppLog.logErrorTagged("items-sync", "update category: " + category.displayName, null);
                // Categories that are not deleted become inserts, with dirty and deleted cleared
                // so the written row is not flagged as changed or removed.
                final ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(contentUri);
                final ContentValues values = new ContentValues();
                values.put("syncServerId", category.guid);
                values.put("name", category.displayName);
                values.put("server_name", category.name);
                values.put("color", category.originalColor);
                values.put("server_color", category.color);
                values.put("keyboardShortcut", category.keyboardShortcut);
                values.put("lastTimeUsed", category.lastTimeUsed);
                values.put("dirty", false);
                values.put("deleted", false);
                operations.add(builder.withValues(values).build());
            }
        }
        // A RemoteException or OperationApplicationException from the batch makes the method
        // return false; otherwise it returns true, including for an empty list.
        try {
            providerClient.applyBatch(operations);
        } catch (RemoteException | OperationApplicationException e) {
            AppLog.logInfoTagged("items-sync", "Exception", e);
            successful = false;
        }
        return successful;
    }
}
