package app.sync;

import app.dao.query.QueryExecutor;

public class SyncItem extends QueryExecutor {

  /**
   * Selects the row of the table whose _id is localId, bound to the ? placeholder.
   */
  public SyncItem(final String tableName, final long localId) {
    super(new QueryParams(
        tableName ,
        null,
        String.format( "%s = ?", "_id" ),
        new String[] { String.valueOf(localId) },
        null, null, null, null ) );
  }

}
