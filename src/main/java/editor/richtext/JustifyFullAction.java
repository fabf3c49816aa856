/*
 * Stateless shared action whose script calls GCSRT.setJustifyFull() in the editor page.
 */
package editor.richtext;

public final class JustifyFullAction extends BaseScriptAction {
    public static final JustifyFullAction instance = new JustifyFullAction();

    @Override
    public String getScript() {
        return "javascript:GCSRT.setJustifyFull();";
    }
}
