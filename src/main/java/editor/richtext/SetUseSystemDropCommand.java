/*
 * Script action that passes a single flag to GCSRT.setUseSystemDrop in the page.
 */
package editor.richtext;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Locale;

public final class SetUseSystemDropCommand extends BaseScriptAction {
    public final String script;

    public SetUseSystemDropCommand(boolean enabled) {
        Object[] objectArray = new Object[]{Boolean.valueOf(enabled)};
        // %b writes true or false, so a flag of false gives setUseSystemDrop(false); Locale.US
        // keeps the formatting fixed.
        String string = String.format(Locale.US, "javascript:GCSRT.setUseSystemDrop(%b);", Arrays.copyOf(objectArray, objectArray.length));
        Intrinsics.checkNotNullExpressionValue(string, "java.lang.String.format(locale, format, *args)");
        this.script = string;
    }

    @Override
    public String getScript() {
        return this.script;
    }
}
