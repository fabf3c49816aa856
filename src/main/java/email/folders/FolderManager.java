/*
 * Keeps an in-memory copy of the folders table and decides which folders sync. reload reads every
 * row through FolderSqliteStore, turns the rows it keeps into Folder objects keyed by server id
 * and grouped by parent id, and drops rows whose parent is unknown unless the row's _id is 1 or it
 * is flagged. addFolder writes a row, then reloads and tells listeners; fetchFolderName patches
 * one Folder and its row in place. The handler registered as "synced_folders" exports and imports
 * the list of synced folder ids. updateFolder takes the stored sync bit from the loaded Folder, so
 * writes depend on memory being current.
 */
package email.folders;

import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.MapiPropertyType;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.property.definition.ExtendedPropertyDefinition;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;

import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import app.followme.FollowMeManager;
import app.followme.FollowMeSettingsSource;
import app.database2.DatabaseHelper;
import app.notes.database.SchemaUpgrader;
import app.notes.database.SqliteHelper;
import app.exchange.service.EwsConnection;
import app.sync4.ItemSyncer;
import network.logging.TraceLog;
import store.keyvalue.EntryStore;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;
import com.solmetro.utils.Application;


import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the folder state and util functions for syncing folders
 */
public class FolderManager
{
    /**
     * Shared instance read by Folder.isDetached, FolderSqliteStore.updateFolder and the
     * predicates; creating it runs the constructor's registration and first load.
     */
    public static final FolderManager INSTANCE = new FolderManager();

    /**
     * Loaded folders keyed by syncServerId, rebuilt by each reload; isDetached treats a folder
     * whose parent id is absent here as detached.
     */
    public HashMap<String, Folder> foldersById = new HashMap<>();

    /**
     * Loaded folders grouped by parentId, filled only through putFolder alongside foldersById.
     */
    public MultiValueIndex<Folder> foldersByParent = new MultiValueIndex<>();

    /**
     * Declared as FolderStore, which has no methods, so every database call casts it to
     * FolderSqliteStore; any other implementation would make those casts throw ClassCastException.
     */
    public FolderStore store = new FolderSqliteStore(Application.secureContext);

    public EntryStore<String> settings = ServiceLocator.resolve(EntryStore.FolderManagerStore.class);

    public HashSet<FolderListener> listeners = new HashSet<>();

    /**
     * Incoming follow-me data is applied at once only while this is true.
     */
    public boolean initialized;

    /**
     * Last follow-me payload received while initialized was false; each such call replaces the
     * previous one.
     */
    public JSONObject pendingData;

    /**
     * Follow-me handler for the synced folder list, carried as a JSON array under folder_ids.
     */
    public FollowMeSettingsSource syncDataHandler = new FollowMeSettingsSource()
    {

        @Override
        public JSONObject getSettings()
        {
            JSONObject data = new JSONObject();
            JSONArray folderIds = new JSONArray();
            // Exports folders whose shouldSync is true, so detached folders and ON overrides are
            // included and OFF overrides are left out.
            Collection<Folder> folders = getFoldersToSync();
            for (Folder folder : folders)
            {
                // Flagged folders are left out, so the exported list holds only unflagged server
                // ids.
                if (!folder.flagged)
                    folderIds.put(folder.serverId);
                else
                    AppLog.logErrorMessage(this, "sync-folders",
                            "Skipping flagged emails for follow-me");
            }
            // On failure the exception is logged and data is returned without folder_ids.
            try
            {
                data.put("folder_ids", folderIds);
            }
            catch (JSONException e)
            {
                AppLog.logInfoWithThrowable(this, "sync-folders", "getData: Exception ", e);
            }
            return data;
        }

        @Override
        public void applySettings(JSONObject data, JSONObject headerData)
        {
            if (initialized)
            {
                try
                {
                    // Throws when folder_ids is missing or not an array; the catch logs it and
                    // nothing is applied.
                    JSONArray folderIds = data.getJSONArray("folder_ids");
                    for (int i = 0; i < folderIds.length(); i++)
                    {
                        // Ids of folders that aren't loaded are skipped; applying only turns sync
                        // on, never off.
                        String id = folderIds.optString(i);
                        Folder folder = getFolder(id);
                        if (folder != null)
                        {
                            // setOverride is relative to syncEnabled: a folder with syncEnabled
                            // true gets NO_CHANGE, one with false gets ON, so shouldSync is true
                            // either way and updateFolder stores bit 1, since getFolder returns
                            // this same object.
                            folder.setOverride(true);
                            ((FolderSqliteStore) store).updateFolder(folder);
                        }
                    }
                }
                catch (JSONException e)
                {
                    AppLog.logInfoWithThrowable(this, "sync-folders", "setData: Exception ", e);
                }
            }
            else
                pendingData = data;
        }
    };

    /**
     * Registers the handler before the first load; reload(null) only fills memory and, with no
     * syncer, never deletes rows whose parent is unknown.
     */
    public FolderManager()
    {
        FollowMeManager manager = ServiceLocator.resolve(FollowMeManager.class);
        manager.handlers.put("synced_folders", syncDataHandler);
        reload(null);
    }

    /**
     * Counts loaded folders that are unflagged and whose parentId matches no loaded folder.
     */
    public final int countActive()
    {
        int total = 0;
        for (Map.Entry<String, Folder> entry : foldersById.entrySet())
        {
            if (entry.getValue().isDetached() && !entry.getValue().flagged)
                total++;
        }
        return total;
    }

    /**
     * Null for ids that aren't loaded, including rows reload skipped.
     */
    public Folder getFolder(String serverId)
    {
        return foldersById.get(serverId);
    }

    /**
     * Null when the id isn't loaded; a verbose log entry records the miss.
     */
    public String getFolderName(String serverId)
    {
        Folder folder = foldersById.get(serverId);
        if (folder == null)
        {
            AppLog.logVerboseMessage(this, "sync-folders", "getFolderName: folder not found");
            return null;
        }
        return folder.displayName;
    }

    /**
     * Returns the first loaded folder isDetached accepts, in HashMap iteration order, which is
     * undefined; null when there is none.
     */
    public Folder findSyncableFolder()
    {
        Collection<Folder> collection = foldersById.values();
        for (Folder folder : collection)
        {
            if (folder.isDetached())
            {
                return folder;
            }
        }

        return null;
    }

    /**
     * Builds a fresh list on each call, so callers may change it without touching foldersById.
     */
    public Collection<Folder> getFoldersToSync()
    {
        ArrayList<Folder> toSync = new ArrayList<>();
        for (Folder folder : foldersById.values())
        {
            if (folder.shouldSync())
            {
                toSync.add(folder);
            }
        }

        return toSync;
    }

    public final boolean addFolder(microsoft.exchange.webservices.data.core.service.folder.Folder item, ItemSyncer syncer)
            throws ServiceLocalException
    {
        // A null folder adds nothing and returns false.
        if (item == null)
            return false;
        else
        {
            // These getters can throw ServiceLocalException, which propagates before any database
            // write.
            String serverId = item.getId().getUniqueId();
            String name = item.getDisplayName();
            String parentId = item.getParentFolderId().getUniqueId();
            SQLiteOpenHelper helper = (FolderSqliteStore) store;
            ContentValues values = new ContentValues();
            values.put("syncServerId", serverId);
            values.put("displayName", name);
            values.put("parentFolderId", parentId);
            // sync enabled, not flagged
            values.put("syncFolder", Integer.valueOf(1));
            // syncFolder 1 sets the sync bit and leaves the flagged bit (2) clear.
            helper.getWritableDatabase().insert("folders", null, values);
            // Rebuilds memory so the new row appears in foldersById; with this syncer, rows whose
            // parent id matches no stored row are deleted with their items, the new folder
            // included when its own parent is unknown.
            reload(syncer);
            notifyListeners();
            return true;
        }
    }

    public final void notifyListeners()
    {
        // Holds the manager's monitor while each listener runs on the calling thread, so a
        // listener that blocks holds up the rest.
        synchronized (this)
        {
            for (FolderListener listener : listeners)
            {
                listener.onFoldersChanged();
            }
        }
    }

    /**
     * Adds the folder by its server id and indexes it by its parent id.
     *
     * @param id server id of the folder
     * @param current the folder to add
     */
    public final void putFolder(String id, Folder current)
    {
        // The map replaces an earlier folder with the same id, but the multimap appends, so two
        // calls for one folder leave two entries under its parent; reload clears both before
        // refilling.
        foldersById.put(id, current);
        foldersByParent.index.put(current.parentId, current);
    }

    /**
     * Delete all child folders of the current parent folder from database
     *
     * @param parentId server id of the parent folder
     */
    public final void removeChildFolders(ItemSyncer syncer, String parentId)
    {
        // Scans every row for children of parentId, deletes each and recurses into it, each level
        // with its own cursor. Example: rows B (parent A) and C (parent B): the call for A deletes
        // B, the call for B deletes C, and the call for C finds no children.
        Cursor cursor = ((FolderSqliteStore) store).queryFolders();

        if (cursor != null)
        {
            try
            {
            int columnId = cursor.getColumnIndex("syncServerId");
            int columnParentId = cursor.getColumnIndex("parentFolderId");

            while (cursor.moveToNext())
            {
                String serverId = cursor.getString(columnId);
                String candidateParentId = cursor.getString(columnParentId);
                // A null parentId matches nothing, since equals(null) is false.
                if (candidateParentId != null && candidateParentId.equals(parentId))
                {
                    // current folder is a child folder, now empty and remove it
                    ((FolderSqliteStore) store).deleteFolder(serverId, syncer);
                    // now recursively remove this current folder's children, if any
                    removeChildFolders(syncer, serverId);
                }
            }
            }
            finally
            {
                // Closed in finally so the cursor is released even when a delete or the recursion
                // throws.
                cursor.close();
            }
        }
    }

    /**
     * A row is kept when its parentFolderId equals some row's syncServerId, when its _id is 1, or
     * when its flagged bit is set. Example: row 1 (parent x), row 2 (parent = row 1's server id),
     * row 3 (parent y): row 1 stays by id, row 2 by parent, and row 3 is dropped.
     */
    public final void reload(final ItemSyncer syncer)
    {
        // Cleared first so folders removed from the table don't linger in memory.
        foldersById.clear();
        foldersByParent.index.clear();

        Cursor cursor = ((FolderSqliteStore) store).queryFolders();

        if (cursor != null)
        {
            try
            {
                // server ids of all folders, i.e. the possible parents
                ArrayList<String> parentFolders = new ArrayList<>();
                // A second cursor collects every server id before the main pass, so a child
                // matches even when its parent row comes later in the result.
                Cursor parentCursor = ((FolderSqliteStore) store).queryFolders();
                if (parentCursor != null)
                {
                    int columnParentServerId = parentCursor.getColumnIndex("syncServerId");
                    while (parentCursor.moveToNext())
                    {
                        parentFolders.add(parentCursor.getString(columnParentServerId));
                    }
                    parentCursor.close();
                }

                int columnId = cursor.getColumnIndex("_id");
                int columnServerId = cursor.getColumnIndex("syncServerId");
                int columnParentId = cursor.getColumnIndex("parentFolderId");
                int columnSyncFolder = cursor.getColumnIndex("syncFolder");
                int columnDisplayName = cursor.getColumnIndex("displayName");

                while (cursor.moveToNext())
                {
                    long id = cursor.getLong(columnId);
                    String serverId = cursor.getString(columnServerId);
                    String parentId = cursor.getString(columnParentId);

                    // syncFolder is a bit field: 1 means sync enabled, 2 means flagged. Example: 3
                    // gives syncEnabled and flagged both true; 2 gives flagged only.
                    int flags = cursor.getInt(columnSyncFolder);
                    boolean flagged = (flags & 2) != 0;

                    boolean hasParent = false;
                    for (String candidate : parentFolders)
                    {
                        if (parentId != null && parentId.equals(candidate))
                        {
                            hasParent = true;
                            break;
                        }
                    }

                    if (hasParent || id == 1 || flagged)
                    {
                        // The parent folder is known, or this is the first or a flagged folder
                        String displayName = cursor.getString(columnDisplayName);
                        boolean syncEnabled = (flags & 1) != 0;

                        Folder current = new Folder(id, serverId, displayName, parentId, syncEnabled,
                                flagged);
                        putFolder(serverId, current);
                    }
                    else if (syncer != null)
                    {
                        ((FolderSqliteStore) store).deleteFolder(serverId, syncer);
                        // With a syncer the orphan row and its items are deleted, then its
                        // descendants; with a null syncer the row just stays out of memory.
                        removeChildFolders(syncer, serverId);
                    }
                }
            }
            finally
            {
                cursor.close();
            }
        }
    }

    /**
     * Fetches the folder's display name from the server and stores it when it has changed.
     */
    public final void fetchFolderName(EwsConnection<?> connection, Folder item)
    {
        // onAppend becomes true only when the server's name differs from the stored one.
        boolean onAppend = false;
        String friendlyName = null;
        // Binds the folder by server id with an id-only property set plus one extended string
        // property, then loads first-class properties to read the name. Any exception is logged
        // and leaves friendlyName null; a null item throws inside this try, and the null check
        // below then skips the update.
        try
        {
            PropertySet propertySet = new PropertySet(BasePropertySet.IdOnly,
                    new ExtendedPropertyDefinition(12289, MapiPropertyType.String));
            microsoft.exchange.webservices.data.core.service.folder.Folder folder = microsoft.exchange.webservices.data.core.service.folder.Folder.bind(connection.sessionHolder.service,
                    new FolderId(item.serverId), propertySet);
            folder.load(PropertySet.FirstClassProperties);
            friendlyName = folder.getDisplayName();

        }
        catch (Exception e)
        {
            TraceLog.errorWithThrowable("EwsConnection", "Exception", e);
        }
        if (friendlyName != null && item != null)
        {
            // Only a changed name is written and broadcast.
            onAppend = !friendlyName.equals(item.displayName);
            if (onAppend)
            {
                item.displayName = friendlyName;
                ((FolderSqliteStore) store).updateFolder(item);
                // Once the rename is stored, a local broadcast reaches in-process receivers
                // registered for this action.
                Intent intent = new Intent("com.solmetro.sync.connection.PullSyncLanguage");
                LocalBroadcastManager.getInstance(Application.secureContext).sendBroadcast(intent);
            }
        }
    }

    /**
     * Called by notifyListeners after addFolder changes the folder set.
     */
    public interface FolderListener
    {
        void onFoldersChanged();
    }

    public static class FolderColumns implements BaseColumns
    {
        public static final String[] PROJECTION = new String[]{
                "_id", "syncServerId", "displayName",
                "parentFolderId", "syncFolder"
        };
    }

    /**
     * SQLite helper for Folders.db at schema version 3; get supplies FolderSchemaUpgrader to
     * create or upgrade the table.
     */
    public static class FolderSqliteStore extends DatabaseHelper implements FolderStore
    {

        public FolderSqliteStore(Context context)
        {
            // Version 3 must match the version FolderSchemaUpgrader.onCreate builds and its
            // upgrade checks.
            super(context, "Folders.db", null, 3);
        }

        @Override
        public SqliteHelper get()
        {
            return new FolderSchemaUpgrader();
        }

        /**
         * All rows, unfiltered and unordered; callers close the cursor.
         */
        public Cursor queryFolders()
        {
            SQLiteDatabase db = this.getReadableDatabase();
            return db.query("folders", FolderColumns.PROJECTION, null, null, null,
                    null,
                    null);
        }

        /**
         * Rewrites name, parent and flags of the row whose syncServerId matches; the server id
         * itself is never changed.
         */
        public void updateFolder(Folder folder)
        {
            ContentValues values = new ContentValues();
            values.put("displayName", folder.displayName);
            values.put("parentFolderId", folder.parentId);
            FolderManager manager = FolderManager.INSTANCE;
            Folder existing = manager.getFolder(folder.serverId);
            // Bit 1 comes from the loaded Folder with this id, so a folder absent from memory is
            // saved with sync off. Example: a loaded folder with syncEnabled false and override
            // ON, unflagged, has shouldSync true, so flags is 1; flagged as well gives 3.
            int flags = existing != null && existing.shouldSync() ? 1 : 0;
            flags = folder.flagged ? flags | 2 : flags;
            values.put("syncFolder", flags);

            String[] args = {folder.serverId};

            SQLiteDatabase db = this.getWritableDatabase();
            db.update("folders", values, "syncServerId = ?", args);
        }

        /**
         * Removes the row, then has the syncer delete that folder's items; a null syncer throws
         * NullPointerException after the row is already gone.
         */
        public void deleteFolder(String serverId, ItemSyncer syncer)
        {
            SQLiteDatabase db = this.getWritableDatabase();

            db.delete("folders", "syncServerId = ?",
                    new String[]{serverId});
            syncer.deleteItemsInFolder(serverId);
        }
    }
}
