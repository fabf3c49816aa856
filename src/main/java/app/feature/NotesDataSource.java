/*
 * Binds the cursor-query base to the Notes table. Rows are mapped with NoteEntity.CREATOR and
 * identified by the syncServerId column. The four notify overrides only forward to the superclass,
 * so change handling stays in CursorQueryBase.
 */
package app.feature;

import app.dao.DbEntity;
import app.dao.RowMapper;
import app.cache.query.CursorQueryBase;
import app.database.DatabaseOperations;

import com.garrobex.note.NoteEntity;

import java.util.List;

public class NotesDataSource extends CursorQueryBase<NoteEntity> {

  public NotesDataSource(final DatabaseOperations operations) {
    super(operations);
  }

  @Override
  public RowMapper.CursorMapper<NoteEntity> createMapper() {
    return NoteEntity.CREATOR;
  }

  @Override
  public String getIdColumn() {
    // Same column NotesChangeListener reads into serverId and NoteFileStore returns as its name
    // column.
    return "syncServerId";
  }

  @Override
  public String getTableName() {
    return "Notes";
  }

  @Override
  public void notifyInvalidated() {
    super.notifyInvalidated();
  }

  @Override
  public void notifyChanged(final DbEntity entity) {
    super.notifyChanged(entity);
  }

  @Override
  public void notifyEntitiesChanged(final List<NoteEntity> entities) {
    super.notifyEntitiesChanged(entities);
  }

  @Override
  public void notifyCleared() {
    super.notifyCleared();
  }

}
