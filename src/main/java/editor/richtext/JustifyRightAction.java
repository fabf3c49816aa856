/*
 * Stateless shared action whose script calls GCSRT.setJustifyRight() in the editor page, reused
 * for every click.
 */
package editor.richtext;

public final class JustifyRightAction extends BaseScriptAction {
    public static final JustifyRightAction instance = new JustifyRightAction();

    @Override
    public String getScript() {
        return "javascript:GCSRT.setJustifyRight();";
    }
}
