/*
 * Script action that passes a single flag to GCSRT.setUseSystemDrag in the page.
 */
package editor.richtext;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Locale;

public final class SetUseSystemDragCommand extends BaseScriptAction {
    public final String script;

    public SetUseSystemDragCommand(boolean enabled) {
        Object[] objectArray = new Object[]{Boolean.valueOf(enabled)};
        // %b writes true or false, so a flag of true gives setUseSystemDrag(true); Locale.US keeps
        // the formatting fixed.
        String string = String.format(Locale.US, "javascript:GCSRT.setUseSystemDrag(%b);", Arrays.copyOf(objectArray, objectArray.length));
        Intrinsics.checkNotNullExpressionValue(string, "java.lang.String.format(locale, format, *args)");
        this.script = string;
    }

    @Override
    public String getScript() {
        return this.script;
    }
}
