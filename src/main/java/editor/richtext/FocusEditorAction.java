/*
 * Stateless shared action whose script focuses the editor through GCSRT.editor.focus().
 */
package editor.richtext;

public final class FocusEditorAction extends BaseScriptAction {
    public static final FocusEditorAction instance = new FocusEditorAction();

    @Override
    public String getScript() {
        return "javascript:GCSRT.editor.focus();";
    }
}
