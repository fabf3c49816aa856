package app.editor.fields;

import com.garrobex.common.ui.contenteditor.SimpleContentEditorActivity;

/**
 * Dialog result listener that saves and exits the activity; the dialog argument is not used.
 */
public final class EditorSaveCallback implements SimpleContentEditorActivity.BaseConfirmDialog.DialogResultListener {
    public final SimpleContentEditorActivity activity;

    @Override
    public final void onResult(SimpleContentEditorActivity.BaseConfirmDialog dialog) {
        this.activity.saveAndExit();
    }

    public EditorSaveCallback(SimpleContentEditorActivity activity) {
        super();
        this.activity = activity;
    }
}
