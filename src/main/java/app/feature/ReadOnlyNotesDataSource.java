/*
 * Notes data source whose insertAll always throws UnsupportedOperationException; queries and
 * notifications are inherited unchanged.
 */
package app.feature;

import app.database.DatabaseOperations;

import com.garrobex.note.NoteEntity;

import java.util.List;

public class ReadOnlyNotesDataSource extends NotesDataSource {

  public ReadOnlyNotesDataSource(DatabaseOperations operations) {
    super(operations);
  }

  @Override
  public void insertAll(List<NoteEntity> entities) {
    throw new UnsupportedOperationException("Note entity should be added with NoteProvider");
  }
}
