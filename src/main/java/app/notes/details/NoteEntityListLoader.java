/*
 * List loader for note entities, backed by the notes data source fetched from the service locator
 * at construction.
 */
package app.notes.details;

import app.attachment.details.loader.EntityListLoader;
import app.feature.NotesDataSource;
import app.gcs2.ServiceLocator;

import com.garrobex.note.NoteEntity;

/**
 * Loader for notes.
 */
public class NoteEntityListLoader extends EntityListLoader<NoteEntity> {

    public NoteEntityListLoader() {
        super(ServiceLocator.get(NotesDataSource.class));
    }
}
