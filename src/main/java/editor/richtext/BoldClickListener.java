/*
 * Toolbar click handler that records an adoption event and then runs the shared SetBoldCommand
 * script on the toolbar's rich text view, which it reads from the toolbar on every click.
 */
package editor.richtext;

import android.view.View;

import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.RichToolbar;

import app.artifex.AnalyticsTracker;

import java.util.Objects;

public final class BoldClickListener
implements View.OnClickListener {
    public final RichToolbar toolbar;

    @Override
    public final void onClick(View view) {
        RichTextView richTextView = this.toolbar.richTextView;
        // Throws a NullPointerException when the toolbar has no rich text view, before any event
        // is recorded.
        Objects.requireNonNull(richTextView);
        AnalyticsTracker.recordAdoption("Rich Text Bold Option");
        richTextView.javascriptExecutor.execute(SetBoldCommand.INSTANCE);
    }

    public BoldClickListener(RichToolbar richToolbar) {
        this.toolbar = richToolbar;
    }
}
