/*
 * Binds a folder column to a FolderPropertyEditView and keeps folderId as the server id last
 * loaded or saved, so isChanged can compare it with the folder now shown. Values come in from a
 * Cursor, ContentValues or a saved Bundle, and go out through writeTo, saveTo and saveState.
 * Folders are looked up by id in the shared FolderManager. The constructor preselects the syncable
 * folder and shows the container only when several folders pass the unflagged filter.
 */
package app.attachments.inline;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.editor.fields.FieldBinding;

import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.property.FolderPropertyEditView;

import email.folders.Folder;
import email.folders.FolderManager;
import email.folders.UnflaggedFolderPredicate;

import java.util.Objects;

public final class FolderPropertyEditor extends FieldBinding<FolderPropertyEditView>
{
    public final FolderManager folderManager;
    /**
     * Server id of the baseline folder, or null when none has been resolved.
     */
    public String folderId;

    @Override
    public void reset()
    {
        this.folderId = this.view.getFolderId();
    }

    @Override
    public void writeTo(ContentValues values)
    {
        values.put(this.columnName, this.view.getFolderId());
    }

    @Override
    public boolean isChanged()
    {
        // Example: with folderId "a" and the view showing a folder whose serverId is "b", a change
        // is reported. When no folder is shown, no change is reported.
        boolean changed;
        changedCheck: {
            Folder folder = this.view.getFolderEntry$libTasksNotesUi_release();
            if (folder != null) {
                changed = !Objects.equals(folder.serverId, this.folderId);
                break changedCheck;
            }

            changed = false;
        }

        return changed;
    }

    @Override
    public void readFrom(Cursor c)
    {
        String folderId = c.getString(c.getColumnIndex(this.columnName));
        // An id with no known folder clears the view's folder and sets folderId to null.
        Folder folder = this.folderManager.foldersById.get(folderId);
        this.view.setFolderEntry$libTasksNotesUi_release(folder);
        this.folderId = folder != null ? folder.serverId : null;
    }

    @Override
    public void restoreState(Bundle restoreInstance)
    {
        if (restoreInstance.containsKey(this.columnName)) {
            this.folderId = restoreInstance.getString(this.columnName);
        }

    }

    @Override
    public void saveState(Bundle saveInstance)
    {
        saveInstance.putString(this.columnName, this.folderId);
    }

    @Override
    public void saveTo(ContentValues values)
    {
        Folder folder = this.view.getFolderEntry$libTasksNotesUi_release();
        if (folder != null) {
            String folderId = folder.serverId;
            values.put(this.columnName, folderId);
            // Updating folderId makes isChanged false until the user picks another folder. With no
            // folder shown, nothing is written.
            this.folderId = folderId;
        }

    }

    @Override
    public void loadFrom(ContentValues contentValues)
    {
        String folderId = contentValues.getAsString(this.columnName);
        // Missing ids and unknown folders leave both the view and folderId as they were.
        if (folderId != null) {
            Folder folder = this.folderManager.foldersById.get(folderId);
            if (folder != null) {
                this.folderId = folder.serverId;
                this.view.setFolderEntry$libTasksNotesUi_release(folder);
            }
        }

    }

    public FolderPropertyEditor(String key, ViewGroup contentGroup)
    {
        super(key, contentGroup.findViewById(R.id.folder_edit_view));

        this.folderManager = FolderManager.INSTANCE;
        Folder defaultFolder = this.folderManager.findSyncableFolder();
        if(defaultFolder != null)
        {
            this.folderId = defaultFolder.serverId;
            this.view.setFolderEntry$libTasksNotesUi_release(defaultFolder);
        }

        // With one folder or none passing the filter, the container's visibility is left
        // unchanged.
        boolean moreThanOneFolderVisible = this.folderManager.foldersById.values().stream()
                .filter(UnflaggedFolderPredicate.INSTANCE)
                .count() > 1L;

        if(moreThanOneFolderVisible)
        {
            contentGroup.setVisibility(View.VISIBLE);
        }
    }
}
