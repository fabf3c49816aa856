/*
 * Creates the folders table for schema version 3 and, when an older database is upgraded, requests
 * an account sync through the platform sync utilities.
 */
package email.folders;

import android.accounts.Account;

import app.database.DatabaseOperations;
import app.database2.SchemaBuilder;
import app.gcs2.AppConstants;
import app.gcs2.AppLog;
import app.notes.database.SqliteHelper;
import app.recurrence.meta.Marker;

import com.garrobex.account.AccountManager;
import com.garrobex.sync.SyncUtilities;

public class FolderSchemaUpgrader extends SqliteHelper
{


    @Override
    public void onUpgrade(DatabaseOperations helper, int oldVersion, int currVersion)
    {
        AppLog.logWarningMessage(this, Marker.MARKER, "Upgrading schema from " + oldVersion
                + " to " + currVersion);

        // The checks are independent, so upgrading from version 1 runs both blocks and requests
        // two syncs; from version 2 only the second runs.
        if (oldVersion < 2)
        {
            AppLog.logWarningMessage(this, Marker.MARKER, "Folders: upgrade to version 2");
            requestFolderSync();
        }

        if (oldVersion < 3)
        {
            AppLog.logWarningMessage(this, Marker.MARKER, "Folders: upgrade to version 3");
            requestFolderSync();
        }
    }

    @Override
    public void onCreate(DatabaseOperations helper)
    {
        // All five columns are declared from version 1; syncFolder defaults to 0, so neither the
        // sync bit nor the flagged bit is set.
        SchemaBuilder desired = new SchemaBuilder(3);

        SchemaBuilder.ColumnBuilder folderSchema = desired.tableSince(1, "folders");
        folderSchema.column(1, -1, "_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        folderSchema.column(1, -1, "syncServerId", "TEXT UNIQUE NOT NULL");
        folderSchema.column(1, -1, "displayName", "TEXT NOT NULL");
        folderSchema.column(1, -1, "parentFolderId", "TEXT DEFAULT \"\"");
        folderSchema.column(1, -1, "syncFolder", "INTEGER DEFAULT 0");

        desired.build().create(3, helper);
    }

    public final void requestFolderSync()
    {
        // Without an Android account no sync is requested.
        Account androidAccount = AccountManager.getAndroidAccount();
        if (androidAccount != null)
        {
            // The sync authority depends on the app type: the tasks provider for TASKS builds, the
            // notes provider otherwise.
            if (AppConstants.appType == AppConstants.AppType.TASKS)
            {
                SyncUtilities.requestSync(androidAccount,
                        "com.garrobex.gd.task.provider");
            }
            else
            {
                SyncUtilities.requestSync(androidAccount,
                        "com.garrobex.gd.note.provider");
            }
        }
    }
}
