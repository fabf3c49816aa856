/*
 * Builds a query on the given table that selects rows whose syncServerId column equals serverId,
 * passed as a bound argument.
 */
package app.sync;

import app.dao.query.QueryExecutor;

public class SyncServerRecord extends QueryExecutor {
  
  
  public SyncServerRecord(final String tableName, final String serverId) {
    super(new QueryParams(
        tableName ,
        null,
        String.format( "%s = ?", "syncServerId" ), 
        new String[] { serverId },
        null, null, null, null ) );
  }

}
