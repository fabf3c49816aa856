package editor.richtext;

import android.net.Uri;

import java.util.Arrays;
import java.util.Locale;

/**
 * JavaScript action that injects a link as an anchor tag in the HTML in the editor.
 */
public final class HyperlinkAction extends BaseScriptAction {
    public final String script;

    public HyperlinkAction(Uri uri) {
        i.k.b.i_2.d(uri, "uri");
        // The URI text sits inside single quotes, so the output of l.a.a.c.a.a must stay valid in
        // a single-quoted JavaScript string.
        String format = String.format(Locale.US, "javascript:GCSRT.hyperlink('%s');", Arrays.copyOf(new Object[]{l.a.a.c.a.a(uri.toString())}, 1));
        i.k.b.i_2.c(format, "java.lang.String.format(locale, format, *args)");
        this.script = format;
    }

    @Override
    public String getScript() {
        return script;
    }
}
