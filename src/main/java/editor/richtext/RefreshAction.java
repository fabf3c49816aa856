/*
 * Stateless shared action whose script calls GCSRT.refresh() in the editor page.
 */
package editor.richtext;

public final class RefreshAction extends BaseScriptAction {
    public static final RefreshAction instance = new RefreshAction();

    @Override
    public String getScript() {
        return "javascript:GCSRT.refresh();";
    }
}
