/*
 * Third stage of the paste flow: wraps each clipboard string in a PasteAction built with the
 * owning ClipboardPasteMapper's paste flags.
 */
package editor.richtext;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class PasteActionMapper<T, R> implements Function {

    public final ClipboardPasteMapper clipboardFactory;

    public PasteActionMapper(ClipboardPasteMapper mapper) {
        clipboardFactory = mapper;
    }

    @Override
    public Object apply(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "it");
        // The flags are read at apply time from the mapper passed in.
        return new PasteAction(clipboardFactory.pasteFlags, str);
    }
}
