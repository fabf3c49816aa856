package editor.richtext;

/**
 * JavaScript action that sets the font size.
 */
public final class FontSizeAction extends BaseScriptAction {
    public final String script;

    public FontSizeAction(int i2) {
        // The size is quoted, so 3 gives setFontSize('3').
        this.script = "javascript:GCSRT.setFontSize('" + i2 + "');";
    }

    @Override
    public String getScript() {
        return script;
    }
}
