/*
 * Action whose script calls GCSRT.setTextBackgroundColor with the given colour string placed
 * between single quotes, built once.
 */
package editor.richtext;

import kotlin.jvm.internal.Intrinsics;

public final class SetTextBackgroundColorAction extends BaseScriptAction {

    public final String script;

    public SetTextBackgroundColorAction(String str) {
        Intrinsics.checkNotNullParameter(str, "color");
        this.script = "javascript:GCSRT.setTextBackgroundColor('" + str + "');";
    }

    @Override
    public String getScript() {
        return script;
    }
}
