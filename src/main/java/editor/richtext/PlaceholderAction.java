package editor.richtext;

import kotlin.jvm.internal.Intrinsics;

public final class PlaceholderAction extends BaseScriptAction {

    public final String script;

    public PlaceholderAction(String str) {
        Intrinsics.checkNotNullParameter(str, "placeholder");
        // The text is placed between single quotes, e.g. Type here gives
        // javascript:GCSRT.setPlaceholder('Type here');
        this.script = "javascript:GCSRT.setPlaceholder('" + str + "');";
    }

    @Override
    public String getScript() {
        return script;
    }
}
