package editor.richtext;

/**
 * JavaScript action that centers the text that's currently selected.
 */
public final class JustifyCenterAction extends BaseScriptAction {
    /**
     * One shared instance; the script is fixed, so reuse carries no state.
     */
    public static final JustifyCenterAction instance = new JustifyCenterAction();

    private JustifyCenterAction() {
        super();
    }

    @Override
    public String getScript() {
        return "javascript:GCSRT.setJustifyCenter();";
    }
}
