package app.html.spans;

import android.text.style.CharacterStyle;

import java.util.regex.Pattern;

public class StyledPattern {
    public CharacterStyle highlightStyle;
    public CharacterStyle textStyle;
    public Pattern pattern;
    public String text;

    public static final Pattern EMPTY_PATTERN = Pattern.compile("");

    public StyledPattern(CharacterStyle start, CharacterStyle end) {
        highlightStyle = start;
        textStyle = end;
    }
}
