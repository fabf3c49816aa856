/*
 * Action whose script sets the editor's placeholder text; the text is escaped into a single-quoted
 * script string once, at construction.
 */
package editor.richtext;

import kotlin.jvm.internal.Intrinsics;

public final class PlaceholderAction extends BaseScriptAction {

    public final String script;

    public PlaceholderAction(String str) {
        Intrinsics.checkNotNullParameter(str, "placeholder");
        this.script = "javascript:GCSRT.setPlaceholder('" + escapeQuoted(str) + "');";
    }

    @Override
    public String getScript() {
        return script;
    }

    private static String escapeQuoted(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<' || c == '>' || c == '%') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
