package app.dao;

import android.database.Cursor;

/**
 * Converts a value of type From to a value of type To.
 */
public interface RowMapper<From, To> {

    /**
     * Map the given value to a To object.
     */
    To map(From from);

    /**
     * RowMapper that maps data from {@link Cursor} to business objects.
     */
    interface CursorMapper<To> extends RowMapper<Cursor, To> {}
}
