/*
 * Builds a script that calls GCSRT.paste with an integer and the content. The content is escaped
 * with escapeEcmaScript and placed in single quotes.
 */
package editor.richtext;

import org.apache.commons.lang3.StringEscapeUtils;
import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;
import java.util.Locale;

public final class PasteAction extends BaseScriptAction {
    public final String script;

    public PasteAction(int i2, String str) {
        Intrinsics.checkNotNullParameter(str, "content");
        // escapeEcmaScript escapes quotes and line breaks, so 3 and "it's" give GCSRT.paste(3,
        // 'it\'s'); Locale.US keeps %d in ASCII digits.
        String format = String.format(Locale.US, "javascript:GCSRT.paste(%d, '%s');", Arrays.copyOf(new Object[]{Integer.valueOf(i2), StringEscapeUtils.escapeEcmaScript(str)}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
        this.script = format;
    }

    @Override
    public String getScript() {
        return script;
    }
}
