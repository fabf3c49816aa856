package editor.richtext;

/**
 * JavaScript action that sets the color of the text that's currently selected.
 */
public final class TextColorAction extends BaseScriptAction {
    public final String script;

    public TextColorAction(String str) {
        i.k.b.i_2.d(str, "color");
        // The color, after l.a.a.c.a.a, is placed inside single quotes by plain concatenation.
        this.script = "javascript:GCSRT.setTextColor('" + l.a.a.c.a.a(str) + "');";
    }

    @Override
    public String getScript() {
        return script;
    }
}
