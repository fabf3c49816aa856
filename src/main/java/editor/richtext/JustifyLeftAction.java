/*
 * Stateless shared action whose script calls GCSRT.setJustifyLeft() in the editor page.
 */
package editor.richtext;

public final class JustifyLeftAction extends BaseScriptAction {
    public static final JustifyLeftAction instance = new JustifyLeftAction();

    @Override
    public String getScript() {
        return "javascript:GCSRT.setJustifyLeft();";
    }
}
