/*
 * Stateless shared action whose script calls GCSRT.setUnorderedList() in the editor page, reused
 * for every click.
 */
package editor.richtext;

public final class UnorderedListAction extends BaseScriptAction {
    public static final UnorderedListAction instance = new UnorderedListAction();

    @Override
    public String getScript() {
        return "javascript:GCSRT.setUnorderedList();";
    }
}
