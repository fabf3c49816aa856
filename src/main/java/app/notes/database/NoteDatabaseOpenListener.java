/*
 * Rebuilds the notes search index when a database is added, using whichever index the owning
 * helper holds at that moment.
 */
package app.notes.database;

import app.database2.ChangeListener;
import app.search.SearchIndexTable;

import com.solmetro.gd.database.sqlite.SQLiteDatabase;

public class NoteDatabaseOpenListener implements ChangeListener {
    public final NoteDatabaseHelper owner;

    public NoteDatabaseOpenListener(NoteDatabaseHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onAdded(int token, Object databaseHandle) {
        SQLiteDatabase database = (SQLiteDatabase) databaseHandle;
        // Read on each call, so an index assigned to the helper after construction is still used.
        SearchIndexTable tracker = owner.upgradeCallback;
        if (tracker != null) {
            tracker.rebuildIndex(database);
        }
    }

    @Override
    public void onRemoved(int token, Object databaseHandle) {
        SQLiteDatabase database = (SQLiteDatabase) databaseHandle;
    }
}
