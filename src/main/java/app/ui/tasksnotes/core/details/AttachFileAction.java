package app.ui.tasksnotes.core.details;

import android.content.Intent;

import app.dialog.items.ListDialogItem;
import com.garrobex.tasksnotes.ui.details.MainDetailsActivity;

/**
 * Picker item for the file option: the system picker for openable files, several at a time.
 * Request code 1 comes back through onActivityResult as collector type 1, which adds every uri.
 */
public final class AttachFileAction implements ListDialogItem.Action {

    public final MainDetailsActivity activity;

    public AttachFileAction(MainDetailsActivity mainDetailsActivity) {
        this.activity = mainDetailsActivity;
    }

    @Override
    public final void perform() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, 1);
    }
}
