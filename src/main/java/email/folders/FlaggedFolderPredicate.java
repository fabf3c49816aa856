/*
 * Accepts a Folder whose flagged field is set; any other argument type throws ClassCastException.
 */
package email.folders;

import java.util.function.Predicate;

public final class FlaggedFolderPredicate implements Predicate
{
    public static final FlaggedFolderPredicate INSTANCE = new FlaggedFolderPredicate();

    @Override
    public final boolean test(Object o)
    {
        Folder folder = (Folder) o;
        return folder.flagged;
    }
}
