package editor.richtext;

import kotlin.jvm.internal.Intrinsics;
import java.util.Arrays;
import java.util.Locale;

/**
 * JavaScript action that sets the editable mode of the content of the HTML in the WebView.
 */
public final class ContentEditableAction extends BaseScriptAction {
    public final String script;

    public ContentEditableAction(boolean enabled) {
        // %b prints true or false, which are JavaScript literals. Locale.US keeps the output
        // independent of the device locale.
        String format = String.format(Locale.US, "javascript:GCSRT.setContentEditable(%b);", Arrays.copyOf(new Object[]{Boolean.valueOf(enabled)}, 1));
        Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(locale, format, *args)");
        this.script = format;
    }

    @Override
    public String getScript() {
        return script;
    }
}
