package editor.richtext;

/**
 * Wraps each mapped string in a PasteAction with the creating ClipboardPasteMapper's flags.
 */
public final class PasteActionMapper<T, R> implements f.a.k.c {

    public final ClipboardPasteMapper clipboardFactory;

    public PasteActionMapper(ClipboardPasteMapper mapper) {
        clipboardFactory = mapper;
    }

    @Override
    public Object b(Object obj) {
        String str = (String) obj;
        i.k.b.i_2.d(str, "it");
        return new PasteAction(clipboardFactory.pasteFlags, str);
    }
}
