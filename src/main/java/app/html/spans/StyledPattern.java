package app.html.spans;

import android.text.style.CharacterStyle;

import java.util.regex.Pattern;

public class StyledPattern {
    public CharacterStyle startStyle;
    public CharacterStyle endStyle;
    public Pattern pattern;
    public String text;

    public static final Pattern EMPTY_PATTERN = Pattern.compile("");

    public StyledPattern(CharacterStyle start, CharacterStyle end) {
        startStyle = start;
        endStyle = end;
    }
}
