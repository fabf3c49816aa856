/*
 * A click listener that treats a click on any view as a back press and hands it to the activity's
 * onBackPressed.
 */
package app.editor.fields;

import android.view.View;

import com.garrobex.common.ui.contenteditor.SimpleContentEditorActivity;

public final class EditorBackClickListener implements View.OnClickListener {
    public final SimpleContentEditorActivity activity;

    @Override
    public final void onClick(View view) {
        this.activity.onBackPressed();
    }

    public EditorBackClickListener(SimpleContentEditorActivity activity) {
        super();
        this.activity = activity;
    }
}
