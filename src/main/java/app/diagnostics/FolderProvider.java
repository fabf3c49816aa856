package app.diagnostics;

/**
 * Provides information about folders.
 *
 */

public interface FolderProvider {
    /**
     * Refresh folders information
     */
    void refresh();

    /**
     * Get information about folders
     *
     * @return information about folders
     */
    String getFolders();
}
