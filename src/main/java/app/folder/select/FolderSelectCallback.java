package app.folder.select;

/**
 * Callback to interface with the {@link app.folder.select.FolderSelectListener} implementation.
 * When a folder is selected, let the listener know the {@link email.folders.Folder#serverId}.
 */
public interface FolderSelectCallback {
    /**
     * Interface to receive notifications when a folder is selected.
     *
     * @param serverId Identifier of the folder.
     */
    void onFolderSelected(String serverId);
}
