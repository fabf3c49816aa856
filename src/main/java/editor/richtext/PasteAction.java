package editor.richtext;

import java.util.Arrays;
import java.util.Locale;

public final class PasteAction extends BaseScriptAction {
    public final String script;

    public PasteAction(int i2, String str) {
        i.k.b.i_2.d(str, "content");
        // Locale.US keeps %d in ASCII digits. For a position of 3, the call reads paste(3, ...).
        String format = String.format(Locale.US, "javascript:GCSRT.paste(%d, '%s');", Arrays.copyOf(new Object[]{Integer.valueOf(i2), l.a.a.c.a.a(str)}, 2));
        i.k.b.i_2.c(format, "java.lang.String.format(locale, format, *args)");
        this.script = format;
    }

    @Override
    public String getScript() {
        return script;
    }
}
