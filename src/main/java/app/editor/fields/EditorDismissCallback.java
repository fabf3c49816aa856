/*
 * A confirm-dialog result listener that responds to any dialog result by cancelling the activity's
 * current edit.
 */
package app.editor.fields;

import com.garrobex.common.ui.contenteditor.SimpleContentEditorActivity;

public final class EditorDismissCallback implements SimpleContentEditorActivity.BaseConfirmDialog.DialogResultListener {
    public final SimpleContentEditorActivity activity;

    @Override
    public final void onResult(SimpleContentEditorActivity.BaseConfirmDialog dialog) {
        this.activity.cancelEdit();
    }

    public EditorDismissCallback(SimpleContentEditorActivity activity) {
        super();
        this.activity = activity;
    }
}
