package editor.richtext;

import org.apache.commons.lang3.StringEscapeUtils;
import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;
import java.util.Locale;

/**
 * JavaScript action that sets a font for the currently selected text.
 */
public final class FontNameAction extends BaseScriptAction {
    public final String script;

    public FontNameAction(String str) {
        Intrinsics.checkNotNullParameter(str, "fontName");
        // Unlike most actions, the name goes inside double quotes, so the output of escapeEcmaScript
        // must be valid there.
        String format = String.format(Locale.US, "javascript:GCSRT.setFontName(\"%s\");", Arrays.copyOf(new Object[]{StringEscapeUtils.escapeEcmaScript(str)}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
        this.script = format;
    }

    @Override
    public String getScript() {
        return script;
    }
}
