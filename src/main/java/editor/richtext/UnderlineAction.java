/*
 * Stateless shared action whose script calls GCSRT.setUnderline() in the editor page.
 */
package editor.richtext;

public final class UnderlineAction extends BaseScriptAction {
    public static final UnderlineAction instance = new UnderlineAction();

    @Override
    public String getScript() {
        return "javascript:GCSRT.setUnderline();";
    }
}
