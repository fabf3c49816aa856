/*
 * Executes the QueryExecutor against the database separately for each subscriber and walks the
 * cursor, wrapping each row in a CursorRow for the mapper.
 */
package app.cache.query;

import android.database.Cursor;

import app.database.DatabaseOperations;
import app.dao.CursorRow;
import app.dao.RowMapper;
import app.dao.query.QueryExecutor;
import app.gcs2.AppLog;

/**
 * Runs the query and emits one mapped entity per cursor row, then completes.
 */
public final class CursorQuerySubscription
    implements io.reactivex.ObservableOnSubscribe
{
    public final QueryState state;
    public final QueryExecutor source;
    public final DatabaseOperations queryArgs;
    public final RowMapper.CursorMapper rowMapper;

    public CursorQuerySubscription(
        QueryState state,
        QueryExecutor source,
        DatabaseOperations queryArgs,
        RowMapper.CursorMapper rowMapper) {
        this.state = state;
        this.source = source;
        this.queryArgs = queryArgs;
        this.rowMapper = rowMapper;
    }

    @Override
    public final void subscribe(io.reactivex.ObservableEmitter emitter) {
        // try-with-resources closes the cursor on every exit path, including break and exceptions;
        // a null cursor is allowed and is simply not closed.
        try (Cursor cursor = source.execute(queryArgs)) {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Checked before each row so a disposed subscriber stops the scan early; for
                    // example, disposing after two of five rows emits only those two.
                    if (emitter.isDisposed()) {
                        break;
                    }
                    emitter.onNext(rowMapper.map(new CursorRow(cursor)));
                    cursor.moveToNext();
                }
            }
        }
        catch (IllegalStateException e) {
            // Only IllegalStateException is turned into onError here; other exceptions propagate
            // out of this method.
            AppLog.logVerboseFormat(state, "database", "Error while processing query: %s", e.getMessage());
            emitter.onError(e);
        }

        // An empty or null cursor still reaches this point and completes with no items.
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }
}
