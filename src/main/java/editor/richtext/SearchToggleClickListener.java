/*
 * Toggles the search bar. When hiding it, the keyboard is hidden and, if the last search had a
 * result, the caret is restored at the stored selection end. When showing it, an adoption event is
 * recorded, the field is focused and a search runs with false. Either way the bar is laid out
 * again and the search button updated.
 */
package editor.richtext;

import android.view.View;

import app.analytics.AppUtils;

import app.artifex.AnalyticsTracker;

import com.garrobex.librichtexteditor.RichTextView;
import com.garrobex.librichtexteditor.RichToolbar;
import com.garrobex.librichtexteditor.State;

import java.util.ArrayList;

public final class SearchToggleClickListener implements View.OnClickListener {
    public final RichToolbar toolbar;

    public SearchToggleClickListener(RichToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public final void onClick(View view) {
        RichToolbar richToolbar = this.toolbar;
        // A visibility of 0 means the bar is currently shown, so this click hides it.
        if (richToolbar.searchBar.getVisibility() == 0) {
            AppUtils.hideKeyboard(richToolbar.getContext());
            RichTextView richTextView = richToolbar.richTextView;
            if (richTextView.getLastSearchResult()) {
                State state = richTextView.state;
                int i2 = state.selectionEnd;
                ArrayList<Integer> arrayList = state.startPositions;
                ArrayList<Integer> arrayList2 = state.endPositions;
                // A negative selectionEnd means there is nothing to restore, so no command is
                // sent.
                if (i2 >= 0) {
                    // Start and end are both selectionEnd, which collapses the selection to a
                    // caret.
                    richTextView.javascriptExecutor.execute(new RestoreSelectionCommand(i2, i2, arrayList, arrayList2));
                }
            }
            richToolbar.searchBar.setVisibility(8);
        } else {
            AnalyticsTracker.recordAdoption("Rich Text Search");
            richToolbar.searchBar.setVisibility(0);
            richToolbar.searchEditText.requestFocus();
            richToolbar.search(false);
        }
        richToolbar.searchBar.requestLayout();
        richToolbar.updateSearchButton();
    }
}
