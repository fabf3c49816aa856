/*
 * A button listener for a discard confirmation dialog. Any button press is passed on as that
 * dialog's result, through the listener held on its base dialog type.
 */
package app.editor.fields;

import android.content.DialogInterface;

import com.garrobex.common.ui.contenteditor.SimpleContentEditorActivity;

public final class EditorFieldDialogClickListener implements DialogInterface.OnClickListener {
    public final SimpleContentEditorActivity.DiscardConfirmDialog dialog;

    public EditorFieldDialogClickListener(SimpleContentEditorActivity.DiscardConfirmDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SimpleContentEditorActivity.BaseConfirmDialog confirmDialog = (SimpleContentEditorActivity.BaseConfirmDialog) this.dialog;
        // When no result listener is set the click is a no-op; the which argument is never
        // consulted.
        if (confirmDialog.resultListener != null) {
            confirmDialog = (SimpleContentEditorActivity.BaseConfirmDialog) this.dialog;
            confirmDialog.resultListener.onResult(confirmDialog);
        }
    }
}
