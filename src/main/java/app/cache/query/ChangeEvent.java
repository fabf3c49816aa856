/*
 * Carries one table change: its kind and, for single-item updates, the changed entity.
 */
package app.cache.query;

import app.dao.DbEntity;

public class ChangeEvent
{
    public enum ChangeType
    {
        ADD, UPDATE, REMOVE
    }

    public ChangeEvent(ChangeType type) {
        this.type = type;
    }

    public ChangeType type;
    public DbEntity item;
}
