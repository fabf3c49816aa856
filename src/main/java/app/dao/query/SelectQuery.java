/*
 * Holds a fixed table name, where clause and argument array, which CachedDao.deleteWhere passes
 * directly to the database delete call.
 */
package app.dao.query;

/**
 * Table, where clause and arguments used to delete rows.
 */
public class SelectQuery {
    public final Clause clause;

    public SelectQuery(Clause clause) {
        this.clause = clause;
    }

    public static class Clause {
        public final String table;
        public final String where;
        public final String[] args;

        public Clause(String table, String where, String[] args) {
            this.table = table;
            this.where = where;
            this.args = args;
        }
    }
}
