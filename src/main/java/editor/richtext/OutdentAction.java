/*
 * Stateless shared action whose script calls GCSRT.setOutdent() in the editor page.
 */
package editor.richtext;

public final class OutdentAction extends BaseScriptAction {
    public static final OutdentAction instance = new OutdentAction();

    @Override
    public String getScript() {
        return "javascript:GCSRT.setOutdent();";
    }
}
