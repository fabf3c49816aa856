/*
 * A confirm-dialog result listener that cancels the activity's current edit; the dialog passed to
 * onResult is ignored.
 */
package app.editor.fields;

import com.garrobex.common.ui.contenteditor.SimpleContentEditorActivity;

public final class EditorCloseCallback implements SimpleContentEditorActivity.BaseConfirmDialog.DialogResultListener {
    public final SimpleContentEditorActivity activity;

    @Override
    public final void onResult(SimpleContentEditorActivity.BaseConfirmDialog dialog) {
        this.activity.cancelEdit();
    }

    public EditorCloseCallback(SimpleContentEditorActivity activity) {
        super();
        this.activity = activity;
    }
}
