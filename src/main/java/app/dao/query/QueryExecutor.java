package app.dao.query;

import android.database.Cursor;

import app.database.DatabaseOperations;

/**
 * Runs a select query described by {@link QueryParams}.
 */
public class QueryExecutor {
    public final QueryParams query;

    public QueryExecutor(QueryParams query) {
        this.query = query;
    }

    /**
     * Executes provided query params on provided database.
     * @param database database that is used to run the query
     * @return result of select query
     */
    public Cursor execute(DatabaseOperations database) {
        // groupBy, having and limit are always null, so every query returns all matching rows
        // ungrouped. The returned cursor is open and the caller must close it; BaseDao.query does
        // so with try-with-resources.
        return database.query(
                query.distinct, query.table, query.columns, query.selection,
                query.selectionArgs, null, null,
                query.orderBy, null
        );
    }

    /**
     * Parameters of a select query.
     */
    public static class QueryParams {
        /**
         * Query table param.
         */
        public final String table;
        /**
         * Query columns param.
         */
        public final String[] columns;
        /**
         * Query selection param.
         */
        public final String selection;
        /**
         * Query selection args param.
         */
        public final String[] selectionArgs;
        /**
         * Query orderBy param.
         */
        public final String orderBy;
        /**
         * Query distinct param.
         */
        public final boolean distinct;

        /**
         * Constructs non-distinct query parameters. Group by, having and limit are not used.
         *
         * @param table table param of query
         * @param columns columns param of query
         * @param selection selection param  of query
         * @param selectionArgs selectionArgs param  of query
         */
        @SuppressWarnings({"SameParameterValue", "WeakerAccess"})
        public QueryParams(String table, String[] columns, String selection, String[] selectionArgs,
                           String groupBy, String having, String orderBy, String limit) {
            // distinct is always false here. The groupBy, having and limit arguments are dropped
            // without being read.
            this(false, table, columns, selection, selectionArgs, null, null, orderBy, null);
        }

        /**
         * Constructs query parameters. Group by, having and limit are not used.
         *
         * @param distinct if distinct parameter will be included to query
         * @param table table param of query
         * @param columns columns param of query
         * @param selection selection param  of query
         * @param selectionArgs selectionArgs param  of query
         */
        @SuppressWarnings("ConstantConditions")
        public QueryParams(boolean distinct, String table, String[] columns,
                           String selection, String[] selectionArgs,
                           String groupBy, String having, String orderBy, String limit) {
            // No field holds groupBy, having or limit, which is why execute passes null for them.
            this.distinct = distinct;
            this.table = table;
            this.columns = columns;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.orderBy = orderBy;
        }
    }
}
