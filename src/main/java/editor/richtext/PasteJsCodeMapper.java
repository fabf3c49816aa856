package editor.richtext;

public final class PasteJsCodeMapper<T, R> implements f.a.k.c {
    /**
     * Stateless shared instance; expects a PasteAction and wraps it as a JsAction.
     */
    public static final PasteJsCodeMapper instance = new PasteJsCodeMapper();

    @Override
    public Object b(Object obj) {
        PasteAction pasteAction = (PasteAction) obj;
        i.k.b.i_2.d(pasteAction, "it");
        return new JsAction.PasteJsCodeAction(pasteAction);
    }
}
