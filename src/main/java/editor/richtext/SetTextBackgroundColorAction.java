package editor.richtext;

public final class SetTextBackgroundColorAction extends BaseScriptAction {

    public final String script;

    public SetTextBackgroundColorAction(String str) {
        i.k.b.i_2.d(str, "color");
        // For example, #ffcc00 gives javascript:GCSRT.setTextBackgroundColor('#ffcc00'); the
        // colour is inserted as given.
        this.script = "javascript:GCSRT.setTextBackgroundColor('" + str + "');";
    }

    @Override
    public String getScript() {
        return script;
    }
}
