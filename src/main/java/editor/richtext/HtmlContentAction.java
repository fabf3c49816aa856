package editor.richtext;

import kotlin.jvm.internal.Intrinsics;
import android.net.Uri;

/**
 * JavaScript action that populates the HTML of the editor with a given HTML code.
 */
public final class HtmlContentAction extends BaseScriptAction {
    public final String script;

    public HtmlContentAction(String html) {
        Intrinsics.checkNotNullParameter(html, "contents");
        StringBuilder sb = new StringBuilder("javascript:GCSRT.setHtml(\"");
        // The text is percent-encoded, so quotes and line breaks cannot end the literal. For
        // example, a b" becomes a%20b%22.
        sb.append(Uri.encode(html));
        sb.append("\");");
        String sb2 = sb.toString();
        this.script = sb2;
    }

    @Override
    public String getScript() {
        return script;
    }
}
