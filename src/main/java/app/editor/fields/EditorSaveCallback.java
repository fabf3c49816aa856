package app.editor.fields;

import com.garrobex.common.ui.contenteditor.SimpleContentEditorActivity;

/**
 * Delete-confirmation result listener: deletes the item and leaves; the dialog argument is not used.
 */
public final class EditorSaveCallback implements SimpleContentEditorActivity.BaseConfirmDialog.DialogResultListener {
    public final SimpleContentEditorActivity activity;

    @Override
    public final void onResult(SimpleContentEditorActivity.BaseConfirmDialog dialog) {
        this.activity.deleteCurrentItem();
    }

    public EditorSaveCallback(SimpleContentEditorActivity activity) {
        super();
        this.activity = activity;
    }
}
