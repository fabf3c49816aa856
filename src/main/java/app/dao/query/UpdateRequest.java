package app.dao.query;

import android.content.ContentValues;

/**
 * Class that wraps the parameters of an update to a single convenient object.
 */
public class UpdateRequest {
    /**
     * Object that has table, where clause and selection args.
     */
    public WhereClause where;
    /**
     * Values that is set in update statement.
     */
    public ContentValues values;

    /**
     * Creates new instance of update request.
     * @param where table where clause.
     * @param values values that is set in update statement.
     */
    public UpdateRequest(WhereClause where, ContentValues values) {
        // The fields are public and not final. updateWhere reads them when it runs, so any change
        // made before then takes effect.
        this.where = where;
        this.values = values;
    }

    /**
     * Object that incorporate table name, where clause and selection args.
     */
    public static class WhereClause {
        public final String table;
        public final String whereClause;
        public final String[] whereArgs;

        /**
         * The whereArgs bind, in order, to the ? placeholders in whereClause.
         */
        public WhereClause(String table, String whereClause, String[] whereArgs) {
            this.table = table;
            this.whereClause = whereClause;
            this.whereArgs = whereArgs;
        }
    }
}
