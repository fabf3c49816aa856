package email.folders;

/**
 * Interface used by the folder manager to interact with the persistent store, the
 * database in many cases.
 */
public interface FolderStore
{
}
