/*
 * Rebuilds the search index held in TaskDatabaseHelper's changeTracker whenever a database is
 * added.
 */
package app.notes.database;

import app.database2.ChangeListener;
import app.search.SearchIndexTable;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

public class SchemaHelperListener implements ChangeListener {
    public final TaskDatabaseHelper owner;

    public SchemaHelperListener(TaskDatabaseHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onAdded(int token, Object databaseHandle) {
        SQLiteDatabase database = (SQLiteDatabase) databaseHandle;
        // Read on each call; while it is null, adding a database does nothing.
        SearchIndexTable tracker = owner.changeTracker;
        if (tracker != null) {
            tracker.rebuildIndex(database);
        }
    }

    @Override
    public void onRemoved(int token, Object databaseHandle) {
        SQLiteDatabase database = (SQLiteDatabase) databaseHandle;
    }
}
