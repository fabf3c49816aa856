package editor.richtext;

import org.apache.commons.lang3.StringEscapeUtils;
import kotlin.jvm.internal.Intrinsics;
import android.net.Uri;

import java.util.Arrays;
import java.util.Locale;

/**
 * JavaScript action that injects a link as an anchor tag in the HTML in the editor.
 */
public final class HyperlinkAction extends BaseScriptAction {
    public final String script;

    public HyperlinkAction(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        // The URI text sits inside single quotes, so the output of escapeEcmaScript must stay valid in
        // a single-quoted JavaScript string.
        String format = String.format(Locale.US, "javascript:GCSRT.hyperlink('%s');", Arrays.copyOf(new Object[]{StringEscapeUtils.escapeEcmaScript(uri.toString())}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
        this.script = format;
    }

    @Override
    public String getScript() {
        return script;
    }
}
