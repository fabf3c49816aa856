/*
 * A confirm-dialog result listener that tells the activity to cancel the current edit; it does not
 * read which dialog reported.
 */
package app.editor.fields;

import com.garrobex.common.ui.contenteditor.SimpleContentEditorActivity;

public final class EditorCancelCallback implements SimpleContentEditorActivity.BaseConfirmDialog.DialogResultListener {
    public final SimpleContentEditorActivity activity;

    @Override
    public final void onResult(SimpleContentEditorActivity.BaseConfirmDialog dialog) {
        this.activity.cancelEdit();
    }

    public EditorCancelCallback(SimpleContentEditorActivity activity) {
        super();
        this.activity = activity;
    }
}
