/*
 * Shared script action that runs GCSRT.setBold() in the page.
 */
package editor.richtext;

public final class SetBoldCommand extends BaseScriptAction {
    public static final SetBoldCommand INSTANCE = new SetBoldCommand();

    @Override
    public String getScript() {
        return "javascript:GCSRT.setBold();";
    }
}
