/*
 * Holds the details activity in a final field so the object can be passed where a permission
 * dialog listener is expected.
 */
package app.attachment.details;

import app.dialog.items.PermissionDialogFragment;
import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;

public final class ActivityRef implements PermissionDialogFragment.Listener {

    public final MainDetailsActivity activity;

    public ActivityRef(MainDetailsActivity mainDetailsActivity) {
        this.activity = mainDetailsActivity;
    }
}
