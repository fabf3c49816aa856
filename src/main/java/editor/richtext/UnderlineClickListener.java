package editor.richtext;

import android.view.View;

import app.artifex.AnalyticsTracker;

import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.RichToolbar;

import java.util.Objects;

/**
 * Click handler for the underline button: it records an adoption event, then sends the shared
 * UnderlineAction to the toolbar's text view through its executor.
 */
public final class UnderlineClickListener implements View.OnClickListener {
    public final RichToolbar toolbar;

    public UnderlineClickListener(RichToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void onClick(View view) {
        RichTextView richTextView = this.toolbar.richTextView;
        // With no text view this throws before the event is recorded or any script is sent.
        Objects.requireNonNull(richTextView);
        AnalyticsTracker.recordAdoption("Rich Text Underline Option");
        richTextView.javascriptExecutor.execute(UnderlineAction.instance);
    }
}
