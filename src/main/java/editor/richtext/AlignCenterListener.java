/*
 * Handles the toolbar's centre-align button: each click records an adoption event, then runs
 * JustifyCenterAction through the view's javascriptExecutor.
 */
package editor.richtext;

import android.view.View;

import app.artifex.AnalyticsTracker;

import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.RichToolbar;

public final class AlignCenterListener implements View.OnClickListener {
    public final RichToolbar toolbar;

    public AlignCenterListener(RichToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onClick(View v) {
        RichTextView richTextView = toolbar.richTextView;
        // getClass() throws NullPointerException when the toolbar has no view, so nothing is
        // recorded in that case.
        richTextView.getClass();
        AnalyticsTracker.recordAdoption("Rich Text AlignCenter Option");
        richTextView.javascriptExecutor.execute(JustifyCenterAction.instance);
    }
}
