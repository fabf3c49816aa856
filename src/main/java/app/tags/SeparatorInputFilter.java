/*
 * Input filter that drops a single typed comma or semicolon character, so it never enters the
 * text.
 */
package app.tags;

import android.text.InputFilter;
import android.text.Spanned;

/** Blocks separator input. */
public final class SeparatorInputFilter implements InputFilter {
  public static final SeparatorInputFilter INSTANCE = new SeparatorInputFilter();

  @Override
  public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
    // Only one-character insertions are checked; pasted or longer input passes through, since null
    // keeps the source as typed.
    if (end - start == 1) {
      final char c = source.charAt(start);
      // Comma and the semicolon forms.
      if (c == ',' || c == ';' || c == '\u061b' || c == '\ufe54' || c == '\uff1b') {
        return "";
      }
    }
    return null;
  }
}
