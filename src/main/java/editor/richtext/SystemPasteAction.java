/*
 * Builds a script telling the editor whether to use the system paste. %b prints true or false, so
 * enabled=false gives GCSRT.setUseSystemPaste(false);.
 */
package editor.richtext;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;
import java.util.Locale;

/**
 * JavaScript action that sets whether the HTML editor should use the system paste.
 */
public final class SystemPasteAction extends BaseScriptAction {
    /**
     * Fixed at construction; getScript returns this same string each time.
     */
    public final String script;

    public SystemPasteAction(boolean enabled) {
        String format = String.format(Locale.US, "javascript:GCSRT.setUseSystemPaste(%b);", Arrays.copyOf(new Object[]{Boolean.valueOf(enabled)}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
        this.script = format;
    }

    @Override
    public String getScript() {
        return script;
    }
}
