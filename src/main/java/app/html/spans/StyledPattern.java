package app.html.spans;

import android.text.style.CharacterStyle;

import java.util.regex.Pattern;

public class StyledPattern {
    public CharacterStyle highlightStyle;
    public CharacterStyle textStyle;
    public Pattern pattern;
    public String text;

    // Splits a search query into its words; an empty pattern would split it into single letters.
    public static final Pattern EMPTY_PATTERN = Pattern.compile("\\s+");

    public StyledPattern(CharacterStyle start, CharacterStyle end) {
        highlightStyle = start;
        textStyle = end;
    }
}
