/*
 * Action whose script calls GCSRT.collapseCursor with the given boolean, built once in the
 * constructor.
 */
package editor.richtext;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;
import java.util.Locale;

public final class CollapseCursorAction extends BaseScriptAction {

    public final String script;

    public CollapseCursorAction(boolean focusNow) {
        // %b prints the boolean as true or false, so focusNow=true gives
        // "javascript:GCSRT.collapseCursor(true);".
        String format = String.format(Locale.US, "javascript:GCSRT.collapseCursor(%b);", Arrays.copyOf(new Object[]{focusNow}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
        this.script = format;
    }

    @Override
    public String getScript() {
        return script;
    }
}
