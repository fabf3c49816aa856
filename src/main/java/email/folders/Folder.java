package email.folders;

import java.util.Objects;

/**
 * Represents a folder in a mail account that can be sync enabled
 */
public class Folder
{
    public String serverId;

    public String displayName;

    public String parentId;

    public boolean flagged;

    public boolean syncEnabled;

    public FolderOverride override;

    public Folder(long id, String serverId, String displayName, String parentId, boolean syncEnabled,
            boolean flagged)
    {
        this.serverId = serverId;
        this.displayName = displayName;
        this.parentId = parentId;
        this.syncEnabled = syncEnabled;
        this.flagged = flagged;
        override = FolderOverride.NO_CHANGE;
    }

    /**
     * The checks run in a fixed order. Being detached beats any override, and an override beats
     * syncEnabled. Reordering them changes which folders sync.
     */
    public boolean shouldSync()
    {
        if (isDetached())
        {
            // Detached folders are always synced
            return true;
        }

        if (override != FolderOverride.NO_CHANGE)
        {
            return override == FolderOverride.ON;
        }

        return syncEnabled;
    }

    /**
     * A folder is detached if:
     *
     * <ul>
     *   <li>its parent folder isn't known to the folder manager</li>
     *   <li>it isn't flagged</li>
     * </ul>
     *
     * Detached folders are always synchronized, see {@link #shouldSync()}
     *
     * @return whether the folder is detached
     */
    public boolean isDetached()
    {
        // This depends on which folders the FolderManager singleton has loaded, so the same folder
        // can change state after a reload.
        FolderManager manager = FolderManager.INSTANCE;
        return manager.getFolder(parentId) == null && !flagged;
    }

    /**
     * The override is stored relative to syncEnabled, so asking for the value the folder already
     * has clears it to NO_CHANGE. For example, with syncEnabled false, setOverride(true) gives ON
     * and setOverride(false) gives NO_CHANGE.
     */
    public void setOverride(boolean override)
    {
        // setting override relative to the state
        if (override == syncEnabled)
        {
            this.override = FolderOverride.NO_CHANGE;
        }
        else
        {
            this.override = override ? FolderOverride.ON : FolderOverride.OFF;
        }
    }

    /**
     * Equality and hashCode use only serverId, displayName and parentId. Flags, sync state and
     * override never affect them.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }

        if (o == null || Folder.class != o.getClass())
        {
            return false;
        }

        Folder folder = (Folder) o;

        //noinspection SimplifiableIfStatement
        return !(!Objects.equals(serverId, folder.serverId) ||
                !Objects.equals(displayName, folder.displayName) ||
                !Objects.equals(parentId, folder.parentId));
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(serverId, displayName, parentId);
    }

    @Override
    public String toString()
    {
        // This returns displayName as is, which may be null.
        return displayName;
    }

    public enum FolderOverride {NO_CHANGE, ON, OFF}
}
