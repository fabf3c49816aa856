/*
 * Immutable value pairing a string resource id with an Action, with equals, hashCode and toString
 * built from both fields.
 */
package app.dialog.items;

import java.util.Objects;

public final class ListDialogItem {

    public ListDialogItem(int nameResId, Action action) {
        this.nameResId = nameResId;
        this.action = action;
    }

    @Override
    public String toString() {
        return "ListDialogItem(nameResId=" + this.nameResId + ", action=" + this.action + ")";
    }

    @Override
    public int hashCode() {
        // Example: nameResId 7 with a null action gives 7 * 31 + 0 = 217.
        int result = Integer.hashCode(this.nameResId) * 31;
        return result + (this.action != null ? this.action.hashCode() : 0);
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ListDialogItem) {
                ListDialogItem item = (ListDialogItem) other;
                // Objects.equals treats two null actions as equal; non-null actions are compared
                // with their own equals.
                if (this.nameResId == item.nameResId && Objects.equals(this.action, item.action)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public final int nameResId;
    public final Action action;


    public interface Action {

        void perform();
    }
}
