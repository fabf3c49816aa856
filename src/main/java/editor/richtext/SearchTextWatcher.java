/*
 * Reruns the toolbar's search after each edit of the search text; the two earlier callbacks do
 * nothing.
 */
package editor.richtext;

import android.text.Editable;
import android.text.TextWatcher;

import com.garrobex.librichtexteditor.RichToolbar;

/**
 * Searches the note body again as the search text changes.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final RichToolbar toolbar;

    public SearchTextWatcher(RichToolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs once per edit, so typing a five-letter word searches five times.
        toolbar.search(false);
    }
}
