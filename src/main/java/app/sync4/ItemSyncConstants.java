/*
 * Holds fixed URIs and column projections, with items pointing at the task contract's task values
 * and attachments at the notes contract's note values.
 */
package app.sync4;

import android.net.Uri;

import b.a.notes.db.NotesContract;
import app.tasks.provider.TaskContract;

public final class ItemSyncConstants {

    public static final Uri itemsUri = TaskContract.TASK_URI;

    public static final Uri attachmentsUri = NotesContract.NOTES_URI;

    public static final String[] itemsProjection = TaskContract.TASK_PROJECTION;

    public static final String[] attachmentsProjection = NotesContract.NOTE_PROJECTION;

}
