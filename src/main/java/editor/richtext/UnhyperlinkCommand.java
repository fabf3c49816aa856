/*
 * Shared script action that runs GCSRT.unhyperlink() in the page.
 */
package editor.richtext;

public final class UnhyperlinkCommand extends BaseScriptAction {
    public static final UnhyperlinkCommand INSTANCE = new UnhyperlinkCommand();

    @Override
    public String getScript() {
        return "javascript:GCSRT.unhyperlink();";
    }
}
