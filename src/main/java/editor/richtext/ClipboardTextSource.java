package editor.richtext;

public final class ClipboardTextSource<T> implements f.a.d_2<String> {

    public final ClipboardPasteUseCase model;

    public ClipboardTextSource(ClipboardPasteUseCase useCase) {
        model = useCase;
    }

    @Override
    public final void a(f.a.c<String> it) {
        i.k.b.i_2.d(it, "it");
        String clipboardText = model.clipboardHandler.getClipboardText();
        // A null clipboard becomes "", so exactly one string is always emitted before a() is
        // called.
        if (clipboardText == null) {
            clipboardText = "";
        }
        f.a.l.e.a.b_2.a<String> emitter = (f.a.l.e.a.b_2.a) it;
        emitter.c(clipboardText);
        emitter.a();
    }
}
