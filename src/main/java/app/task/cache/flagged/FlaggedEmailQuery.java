/*
 * Fixed query that selects _id and syncServerId from the Tasks rows whose is_flagged equals 1,
 * with every other QueryParams slot null.
 */
package app.task.cache.flagged;

import app.dao.query.QueryExecutor;

/**
 * Query for the ids of flagged emails, read from the tasks table.
 */
public final class FlaggedEmailQuery extends QueryExecutor {

    public FlaggedEmailQuery() {
        super(buildParams());
    }

    private static QueryExecutor.QueryParams buildParams() {
        String table = "Tasks";
        String[] projection = { "_id", "syncServerId" };
        // Builds "is_flagged = ?", with "1" bound as its only argument.
        String selection = String.format("%s = ?", "is_flagged");
        String[] selectionArgs = new String[] {String.valueOf(1)};
        return new QueryParams(table, projection, selection, selectionArgs, null, null, null, null);
    }
}
