/*
 * Stateless shared action whose script calls GCSRT.fetchHtml() in the editor page.
 */
package editor.richtext;

public final class FetchHtmlAction extends BaseScriptAction {
    public static final FetchHtmlAction instance = new FetchHtmlAction();

    @Override
    public String getScript() {
        return "javascript:GCSRT.fetchHtml();";
    }
}
