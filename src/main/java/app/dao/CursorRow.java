package app.dao;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * The current row of a cursor as handed to a RowMapper (written from its callers, BaseDao and
 * CursorQuerySubscription).
 */
public class CursorRow extends CursorWrapper {
    public CursorRow(Cursor cursor) {
        super(cursor);
    }
}
