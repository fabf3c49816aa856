/*
 * Toolbar click handler that records an adoption event and then runs the shared IndentAction
 * script on the toolbar's rich text view, which it reads from the toolbar on every click.
 */
package editor.richtext;

import android.view.View;

import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.RichToolbar;

import app.artifex.AnalyticsTracker;

import java.util.Objects;

public final class IndentClickListener implements View.OnClickListener {
    public final RichToolbar toolbar;

    @Override
    public final void onClick(View view) {
        RichTextView richTextView = this.toolbar.richTextView;
        // Throws a NullPointerException when the toolbar has no rich text view, before any event
        // is recorded.
        Objects.requireNonNull(richTextView);
        AnalyticsTracker.recordAdoption("Rich Text Indent Option");
        richTextView.javascriptExecutor.execute(IndentAction.instance);
    }

    public IndentClickListener(RichToolbar richToolbar) {
        this.toolbar = richToolbar;
    }
}
