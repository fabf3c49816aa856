/*
 * Adapts the SQLiteOpenHelper lifecycle to a SqliteHelper that subclasses supply through get. Each
 * callback wraps the raw database in a new SqliteDatabaseOperations and forwards to that helper.
 * onConfigure turns on foreign key enforcement. A downgrade is handled here rather than delegated:
 * it drops every non-internal view and then every non-internal table, logging each drop, and
 * rebuilds the schema through the same helper's onCreate.
 */
package app.database2;

import android.content.Context;
import android.database.Cursor;

import app.database.SqliteDatabaseOperations;
import app.gcs2.AppLog;
import app.notes.database.SchemaUpgrader;
import app.notes.database.SqliteHelper;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;
import com.solmetro.gd.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper extends SQLiteOpenHelper implements StoreProvider<SqliteHelper>
{
    /**
     * This initializer runs during DatabaseHelper's construction, before any subclass fields are
     * assigned, so a subclass's get must not depend on its own fields. The single instance it
     * returns serves every later callback.
     */
    public final SqliteHelper helper = get();

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        super(context, name, factory, version);
    }

    @Override
    public void onConfigure(SQLiteDatabase db)
    {
        super.onConfigure(db);
        // Foreign key enforcement is turned on for the connection each time it is configured.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        helper.onCreate(new SqliteDatabaseOperations(db));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        helper.onUpgrade(new SqliteDatabaseOperations(db), oldVersion, newVersion);
    }

    /**
     * Downgrades are not supported: drops all views and tables and creates the schema again.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The helper is used through its SchemaUpgrader type, which supplies onCreate for the
        // rebuild and is passed as the first argument to every log call here.
        SchemaUpgrader upgrader = helper;
        SqliteDatabaseOperations operations = new SqliteDatabaseOperations(db);
        AppLog.logWarning(upgrader, "database",
                "Downgrades not supported - delete all accounts and database content for " + operations.getPath());
        // Lists only user views. The NOT LIKE filters keep names starting with android_ or sqlite_
        // out of the drop loop; in LIKE, the underscore matches any single character.
        Cursor views = operations.rawQuery("SELECT name FROM sqlite_master WHERE type='view' AND name NOT LIKE 'android_%' AND name NOT LIKE 'sqlite_%'",
                null);
        if (views != null)
        {
            try
            {
                if (views.moveToFirst())
                {
                    while (!views.isAfterLast())
                    {
                        String viewName = views.getString(0);
                        AppLog.logDebug(upgrader, "database", "drop view: " + viewName);
                        // Each drop has its own try, so a view that fails to drop is only logged
                        // at verbose level and the loop goes on to the next row.
                        try
                        {
                            operations.execSql("DROP VIEW IF EXISTS " + viewName);
                        } catch (Throwable e)
                        {
                            AppLog.logVerbose(upgrader, "database", "Unable to delete " + viewName + " with error " + e.getMessage());
                        }
                        views.moveToNext();
                    }
                }
            } catch (Throwable e)
            {
                // This catch is reached when the cursor walk itself fails. The remaining views are
                // skipped, but tables are still dropped and the schema is still recreated.
                AppLog.logWarning(upgrader, "database", "Exception deleting views " + e.getMessage());
            } finally
            {
                views.close();
            }
        }
        // Tables get the same name filter and the same per-row error handling as views.
        Cursor tables = operations.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'android_%' AND name NOT LIKE 'sqlite_%'",
                null);
        if (tables != null)
        {
            try
            {
                if (tables.moveToFirst())
                {
                    while (!tables.isAfterLast())
                    {
                        String tableName = tables.getString(0);
                        AppLog.logDebug(upgrader, "database", "drop table: " + tableName);
                        try
                        {
                            operations.execSql("DROP TABLE IF EXISTS " + tableName);
                        } catch (Throwable e)
                        {
                            AppLog.logVerbose(upgrader, "database", "Unable to delete " + tableName + " with error " + e.getMessage());
                        }
                        tables.moveToNext();
                    }
                }
            } catch (Throwable e)
            {
                AppLog.logWarning(upgrader, "database", "Exception deleting tables " + e.getMessage());
            } finally
            {
                tables.close();
            }
        }
        // The schema is recreated on the same operations wrapper once both loops have finished,
        // whatever errors they logged.
        upgrader.onCreate(operations);
    }
}
