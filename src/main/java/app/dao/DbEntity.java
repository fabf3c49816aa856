package app.dao;

import android.content.ContentValues;

/**
 * Implementations must accept the id that BaseDao sets after each insert.
 */
public interface DbEntity {

    /**
     * Return the values of the object to be written to the database.
     */
    ContentValues toContentValues();

    /**
     * Return entity identifier.
     */
    long getId();

    /**
     * Set entity identifier.
     */
    void setId(long id);
}
