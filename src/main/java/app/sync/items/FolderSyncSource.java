/*
 * Collects, for each folder the FolderManager knows, its name, sync flag and number of note rows
 * stored under it, and renders that list as one diagnostics string. refresh must run before
 * getFolders, since entries holds nothing until refresh assigns it, and getFolders only reads the
 * list that refresh last built.
 */
package app.sync.items;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import b.a.notes.db.NotesContract;
import app.diagnostics.FolderProvider;
import app.holder.TaggedValue;
import email.folders.Folder;
import email.folders.FolderManager;
import app.gcs2.AppLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FolderSyncSource implements FolderProvider {
    public final FolderManager folders;
    public final ContentResolver contentResolver;
    /**
     * Replaced as a whole by each refresh and never edited in place.
     */
    public List<TaggedValue> entries;

    public FolderSyncSource(final Context context, final FolderManager folders) {
        this.folders = folders;
        this.contentResolver = context.getContentResolver();
    }

    @Override
    public String getFolders() {
        final StringBuilder sb = new StringBuilder();
        String value;

        // Each entry adds "name, synced=flag, items=count|", so the string ends with a "|" and is
        // empty when there are no folders; an empty described name is written as the text null.
        for (final TaggedValue entry : entries) {
            value = AppLog.describe(entry.text);
            // '$' is escaped in the diagnostics output
            sb.append(TextUtils.isEmpty(value) ? null : value.replaceAll("\\$", "__DOLLAR_SIGN__"));
            sb.append(", synced=");
            sb.append(entry.enabled);
            sb.append(", items=");
            sb.append(entry.count);
            sb.append("|");
        }

        return sb.toString();
    }

    @Override
    public void refresh() {
        final Collection<Folder> values = this.folders.foldersById.values();
        Cursor cursor;
        int count;

        // Built locally and assigned only at the end, so getFolders sees either the previous list
        // or the complete new one.
        final List<TaggedValue> entries = new ArrayList<>(values.size());
        for (final Folder folder : values) {
            count = 0;
            cursor = this.contentResolver.query(
                    NotesContract.NOTES_URI,
                    NotesContract.ID_PROJECTION,
                    "folderId =?",
                    new String[]{folder.serverId},
                    null
            );

            // A null cursor leaves the count at 0, and the finally block closes the cursor even if
            // getCount throws.
            if (cursor != null) {
                try {
                    count = cursor.getCount();
                } finally {
                    cursor.close();
                }
            }

            entries.add(new TaggedValue(
                    folder.displayName,
                    count,
                    folder.shouldSync()
            ));
        }
        this.entries = entries;
    }
}
