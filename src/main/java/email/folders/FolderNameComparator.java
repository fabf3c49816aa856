package email.folders;

import java.util.Comparator;

/**
 * Sorts Folders by case-insensitive name
 * <p/>
 * When {@code null} values are present, {@code null}s can be thought of as being less than the other
 * folder and thus appear at the beginning of the list.
 */
public class FolderNameComparator implements Comparator
{
    /**
     * Compares two Folders lexicographically by their case-insensitive name
     *
     * @param lhs First Folder to compare against
     * @param rhs Other Folder being compared
     * @return A negative integer, zero, or positive integer depending on how lhs compares to rhs
     */
    @Override
    public int compare(Object lhs, Object rhs)
    {
        // Null folders and null names both compare as empty strings, so they tie with each other
        // and with an empty name. For example, null against "Inbox" is negative and null against
        // null is zero.
        Folder lhs_folder = (Folder) lhs;
        Folder rhs_folder = (Folder) rhs;
        String const_lhs = "";
        String const_rhs = "";
        if (lhs_folder != null && lhs_folder.displayName != null)
            const_lhs = lhs_folder.displayName;
        if (rhs_folder != null && rhs_folder.displayName != null)
            const_rhs = rhs_folder.displayName;
        return const_lhs.compareToIgnoreCase(const_rhs);
    }
}
