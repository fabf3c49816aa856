package editor.richtext;

import org.apache.commons.lang3.StringEscapeUtils;
import kotlin.jvm.internal.Intrinsics;

/**
 * JavaScript action that sets the color of the text that's currently selected.
 */
public final class TextColorAction extends BaseScriptAction {
    public final String script;

    public TextColorAction(String str) {
        Intrinsics.checkNotNullParameter(str, "color");
        // The color, after escapeEcmaScript, is placed inside single quotes by plain concatenation.
        this.script = "javascript:GCSRT.setTextColor('" + StringEscapeUtils.escapeEcmaScript(str) + "');";
    }

    @Override
    public String getScript() {
        return script;
    }
}
