/*
 * Accepts a Folder that isn't flagged; a non-Folder argument throws ClassCastException, and
 * reading FolderManager.INSTANCE beforehand triggers the manager's one-time load.
 */
package email.folders;

import java.util.function.Predicate;

public final class UnflaggedFolderPredicate implements Predicate
{
    public static final UnflaggedFolderPredicate INSTANCE = new UnflaggedFolderPredicate();

    @Override
    public final boolean test(Object o)
    {
        Folder folder = (Folder) o;
        // Makes sure the folder manager is initialized
        FolderManager manager = FolderManager.INSTANCE;
        return !folder.flagged;
    }
}
