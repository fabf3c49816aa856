/*
 * A sync item fixed to the "Notes" type and identified by its local id.
 */
package app.notes;

import app.sync.SyncItem;

public class NotesItem extends SyncItem
{
    public NotesItem(long localId)
    {
        super("Notes", localId);
    }
}
