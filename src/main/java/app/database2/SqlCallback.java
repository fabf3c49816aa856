/*
 * Migration callback that runs fixed SQL: beforeSql when upgrade reaches its version, before any
 * schema change, and afterSql once that version's elements exist. Either may be null to skip it.
 */
package app.database2;

import app.database.DatabaseOperations;

public class SqlCallback implements ChangeListener {
    public final String afterSql;
    public final String beforeSql;

    /**
     * The arguments are in down-then-up order, matching onRemoved and onAdded.
     */
    public SqlCallback(String down, String up) {
        this.beforeSql = down;
        this.afterSql = up;
    }

    @Override
    public void onAdded(int targetVersion, Object db0) {
        DatabaseOperations db = (DatabaseOperations)db0;
        if (afterSql != null)
            db.execSql(afterSql);
    }

    @Override
    public void onRemoved(int targetVersion, Object db0) {
        DatabaseOperations db = (DatabaseOperations)db0;
        if (beforeSql != null)
            db.execSql(beforeSql);
    }
}
