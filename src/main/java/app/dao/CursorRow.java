package app.dao;

import android.database.Cursor;
import android.database.CursorWrapper;

/** The cursor's current row, handed to a row mapper. */
public class CursorRow extends CursorWrapper {
    public CursorRow(Cursor cursor) {
        super(cursor);
    }
}
