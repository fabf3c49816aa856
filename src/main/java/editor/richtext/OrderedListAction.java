/*
 * Stateless shared action whose script calls GCSRT.setOrderedList() in the editor page.
 */
package editor.richtext;

public final class OrderedListAction extends BaseScriptAction {
    public static final OrderedListAction instance = new OrderedListAction();

    @Override
    public String getScript() {
        return "javascript:GCSRT.setOrderedList();";
    }
}
