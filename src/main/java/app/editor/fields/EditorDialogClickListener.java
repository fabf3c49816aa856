/*
 * A button listener for a delete confirmation dialog that forwards any click to the result
 * listener stored on that dialog.
 */
package app.editor.fields;

import android.content.DialogInterface;

import com.garrobex.common.ui.contenteditor.SimpleContentEditorActivity;

public final class EditorDialogClickListener implements DialogInterface.OnClickListener {
    public final SimpleContentEditorActivity.DeleteConfirmDialog dialog;

    public EditorDialogClickListener(SimpleContentEditorActivity.DeleteConfirmDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SimpleContentEditorActivity.BaseConfirmDialog confirmDialog = this.dialog;
        // The button index is not looked at, and when no result listener is set the click does
        // nothing.
        if (confirmDialog.resultListener != null) {
            confirmDialog = this.dialog;
            confirmDialog.resultListener.onResult(confirmDialog);
        }
    }
}
