/*
 * Single-entity loader for notes, reading from the notes data source looked up in the service
 * locator.
 */
package app.notes.details;

import app.attachment.details.loader.EntityLoader;
import app.feature.NotesDataSource;
import app.gcs2.ServiceLocator;

import com.garrobex.note.NoteEntity;

public class NoteEntityLoader extends EntityLoader<NoteEntity> {
    public NoteEntityLoader() {
        super(ServiceLocator.get(NotesDataSource.class));
    }
}
