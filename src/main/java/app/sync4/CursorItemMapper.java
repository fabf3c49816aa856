/*
 * Turns a Cursor's current row into a SyncOperations item.
 */
package app.sync4;

import android.database.Cursor;

import app.exchange.service.SyncOperations;

public interface CursorItemMapper {
    SyncOperations fromCursor(Cursor cursor);
}
