package editor.richtext;

/**
 * JavaScript action that indents the text that's currently selected.
 */
public final class IndentAction extends BaseScriptAction {
    /**
     * One shared instance; the script is fixed, so reuse carries no state.
     */
    public static final IndentAction instance = new IndentAction();

    private IndentAction() {
        super();
    }

    @Override
    public String getScript() {
        return "javascript:GCSRT.setIndent();";
    }
}
