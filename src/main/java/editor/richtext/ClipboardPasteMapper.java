package editor.richtext;

import unnamed.StringMapper;

public final class ClipboardPasteMapper<T, R> implements f.a.k.c {

    public final int pasteFlags;

    public ClipboardPasteMapper(int flags) {
        pasteFlags = flags;
    }

    @Override
    public Object b(Object obj) {
        String clipboardText = (String) obj;
        i.k.b.i_2.d(clipboardText, "clipboardText");
        // When this check is true, the result emits NoOpAction and no paste script is built.
        boolean nothingToPaste = l.a.a.b.d_2.f(clipboardText);

        f.a.b_2 observable;
        if (nothingToPaste) {
            observable = new f.a.l.e.a.j_2<>(JsAction.NoOpAction.instance);
        } else {
            // Steps run in this order; PasteActionMapper casts its input to String and
            // PasteJsCodeMapper to PasteAction, so moving either breaks the casts.
            observable = new f.a.l.e.a.j_2<>(clipboardText);
            observable = new f.a.l.e.a.k_2<>(observable, StringMapper.primary);
            observable = new f.a.l.e.a.k_2<>(observable, StringMapper.secondary);
            observable = new f.a.l.e.a.k_2<>(observable, new PasteActionMapper<>(this));
            observable = new f.a.l.e.a.k_2<>(observable, PasteJsCodeMapper.instance);
        }
        return observable;
    }
}
