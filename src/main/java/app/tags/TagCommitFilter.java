package app.tags;

import android.text.InputFilter;
import android.text.Spanned;

import com.garrobex.tasksnotes.ui.tags.TagTextView;

/**
 * Moves text inserted before the end of the field to the end of the field instead.
 */
public final class TagCommitFilter implements InputFilter {
  public final TagTextView tagView;

  public TagCommitFilter(final TagTextView tagView) {
    this.tagView = tagView;
  }

  public CharSequence filter(final CharSequence source,
                             final int start,
                             final int end,
                             final Spanned dest,
                             final int dstart,
                             final int dend) {
    final int length = tagView.getText().length();
    // A non-empty insert that ends before the text end is moved: the cursor goes to the end, then
    // the text is appended. Deletions and inserts at the end pass unchanged.
    if (end - start > 0 && dend < length) {
      tagView.setSelection(length);
      // append runs the filters again, but then dend equals the length, so this filter lets it
      // through.
      tagView.append(source);
      // The text was appended at the end, so insert nothing here.
      return "";
    }
    return null;
  }
}
