package editor.richtext;

import java.util.Arrays;
import java.util.Locale;

/**
 * JavaScript action that sets a font for the currently selected text.
 */
public final class FontNameAction extends BaseScriptAction {
    public final String script;

    public FontNameAction(String str) {
        i.k.b.i_2.d(str, "fontName");
        // Unlike most actions, the name goes inside double quotes, so the output of l.a.a.c.a.a
        // must be valid there.
        String format = String.format(Locale.US, "javascript:GCSRT.setFontName(\"%s\");", Arrays.copyOf(new Object[]{l.a.a.c.a.a(str)}, 1));
        i.k.b.i_2.c(format, "java.lang.String.format(locale, format, *args)");
        this.script = format;
    }

    @Override
    public String getScript() {
        return script;
    }
}
