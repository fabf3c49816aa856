package editor.richtext;

/**
 * JavaScript action that renders the text that's currently selected in italics.
 */
public final class ItalicAction extends BaseScriptAction {
    /**
     * One shared instance; the script is fixed, so reuse carries no state.
     */
    public static final ItalicAction instance = new ItalicAction();

    private ItalicAction() {
        super();
    }

    @Override
    public String getScript() {
        return "javascript:GCSRT.setItalic();";
    }
}
