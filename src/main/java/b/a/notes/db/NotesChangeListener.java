/*
 * Turns database write callbacks on the Notes table into change notifications on a
 * NotesDataSource. Writes to other tables are ignored, and the transaction hooks do nothing.
 * Inserts are batched: each insert removes the pending dispatch, reposts it after delayMillis and
 * queues a NoteEntity. A burst of inserts is therefore reported as one notifyEntitiesChanged call,
 * made once the delay passes with no further insert. Upserts notify a single entity at once,
 * updates invalidate the source, and both delete paths clear it.
 */
package b.a.notes.db;

import android.content.ContentValues;

import app.gcs2.AppLog;
import app.batch.BatchBuffer;
import app.feature.NotesDataSource;
import app.database2.DatabaseOperations;

import com.garrobex.note.NoteEntity;
import com.garrobex.repository.ExchangeEntity;

import java.util.List;

public class NotesChangeListener implements DatabaseOperations {

  public final NotesDataSource dataSource;
  /**
   * Receives each flushed batch, passes it to notifyEntitiesChanged and logs its size.
   */
  public BatchBuffer<NoteEntity> insertBatcher = new BatchBuffer<NoteEntity>() {
    @Override
    public void dispatch(final List<NoteEntity> items) {
      NotesChangeListener.this.dataSource.notifyEntitiesChanged(items);
      AppLog.logErrorWithTag(this, "database", "Inserted entities: " + items.size());
    }
  };

  public NotesChangeListener(final NotesDataSource dataSource) {
    this.dataSource = dataSource;
  }

  @Override
  public void beginTransaction() {
  }

  @Override
  public void setTransactionSuccessful() {
  }

  @Override
  public void endTransaction() {
  }

  @Override
  public void insertRow(final String table, final long rowId, final ContentValues values) {
    if ("Notes".equals(table)) {
      NoteEntity entity = new NoteEntity();
      // Only rowId and serverId are filled in; the other fields keep their defaults.
      entity.rowId = rowId;
      entity.serverId = values.getAsString("syncServerId");
      // Restart the batch delay and queue the entity
      insertBatcher.handler.removeCallbacks(insertBatcher.dispatchRunnable);
      insertBatcher.handler.postDelayed(insertBatcher.dispatchRunnable, insertBatcher.delayMillis);
      insertBatcher.pending.add(entity);
    }
  }

  @Override
  public void deleteRows(final String table, final long rowId) {
    if ("Notes".equals(table)) {

      // Deleting one row clears the whole source rather than naming the removed entity.
      dataSource.notifyCleared();
      AppLog.logErrorWithTag(this, "database", "Deleted single entity");
    }
  }

  @Override
  public void updateRows(final int rowId, final String table, final ContentValues values,
      final String selection, final String[] selectionArgs) {
    if ("Notes".equals(table)) {

      // Any Notes update invalidates everything, whatever the selection; the int first parameter
      // is only logged.
      dataSource.notifyInvalidated();
      AppLog.logErrorWithTag(this, "database", "Updated entities: " + rowId);
    }
  }

  @Override
  public void deleteAll(final int rowId, final String table, final String selection,
      final String[] selectionArgs) {
    if ("Notes".equals(table)) {
      dataSource.notifyCleared();
      AppLog.logErrorWithTag(this, "database", "Deleted entities: " + rowId);
    }
  }

  @Override
  public void upsertRow(final String table, final long rowId, final ContentValues values) {
    if ("Notes".equals(table)) {
      // Upserts report an ExchangeEntity, which must be a DbEntity subtype for notifyChanged to
      // accept it.
      ExchangeEntity entity = new ExchangeEntity();
      entity.rowId = rowId;
      entity.serverId = values.getAsString("syncServerId");

      dataSource.notifyChanged(entity);
      AppLog.logErrorWithTag(this, "database", "Updated single entity");
    }
  }

}
