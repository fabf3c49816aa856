package app.editor.fields;

import com.garrobex.common.ui.contenteditor.SimpleContentEditorActivity;

/**
 * Calls deleteCurrentItem on the activity, exactly as EditorSaveCallback does; the dialog is ignored.
 */
public final class EditorRevertCallback implements SimpleContentEditorActivity.BaseConfirmDialog.DialogResultListener {
    public final SimpleContentEditorActivity activity;

    @Override
    public final void onResult(SimpleContentEditorActivity.BaseConfirmDialog dialog) {
        this.activity.deleteCurrentItem();
    }

    public EditorRevertCallback(SimpleContentEditorActivity activity) {
        super();
        this.activity = activity;
    }
}
