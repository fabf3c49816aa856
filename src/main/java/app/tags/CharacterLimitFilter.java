package app.tags;

import android.text.InputFilter;
import android.text.Spanned;

import com.garrobex.tasksnotes.ui.tags.TagTextView;

/**
 * Limits the length of the tag typed after the last separator, returning an empty input so
 * that the text is not changed.
 */
public final class CharacterLimitFilter implements InputFilter {
  public final TagTextView tagView;

  public CharacterLimitFilter(final TagTextView tagView) {
    this.tagView = tagView;
  }

  public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
    final int lastCommaIndex = tagView.getText().toString().lastIndexOf(',');
    // Skip the ", " separator when counting the current tag's characters.
    final int charLimitBeforeSet = tagView.getText().length() - (lastCommaIndex == -1 ? 0 : lastCommaIndex + 2) - 1;

    // Example: for "ab, cde" (length 7, comma at 2), the count is 7 - 4 - 1 = 2. An insert ending
    // in ", " is always allowed. With a count of 2, a 253-character insert is rejected whole, not
    // shortened.
    if (source.toString().endsWith(", ")) {
      return null;
    }
    else if (source.length() + charLimitBeforeSet >= 255) {
      return "";
    }
    return null;
  }
}
