/*
 * Stateless shared action whose script calls GCSRT.clearTextBackgroundColor() in the editor page.
 */
package editor.richtext;

public final class ClearTextBackgroundColorAction extends BaseScriptAction {
    public static final ClearTextBackgroundColorAction instance = new ClearTextBackgroundColorAction();

    @Override
    public String getScript() {
        return "javascript:GCSRT.clearTextBackgroundColor();";
    }
}
