package app.attachment.db.filter;

import android.database.Cursor;

import app.dao.RowMapper;

/**
 * Class to encapsulate logic for mapping a local parent id from a cursor.
 */
public final class LocalParentIdColumnMapper implements RowMapper.CursorMapper<Long> {

    /**
     * -1 means not resolved yet. The index is cached after the first cursor, so every later cursor
     * must use the same column layout.
     */
    public int columnIndex = -1;

    @Override
    public Long map(Cursor cursor) {
        if (columnIndex == -1) {
            // If the column is absent this stays -1, so the lookup is repeated on every call.
            columnIndex = cursor.getColumnIndex("parent_local_id");
        }
        // If the column is not present in the cursor, -1 is returned
        return columnIndex != -1 ? cursor.getLong(columnIndex) : -1L;
    }
}
