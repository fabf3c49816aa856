/*
 * Last stage of the paste flow, shared as a singleton: wraps each PasteAction in a
 * JsAction.PasteJsCodeAction, marking the script code as ready to run.
 */
package editor.richtext;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

public final class PasteJsCodeMapper<T, R> implements Function {
    public static final PasteJsCodeMapper instance = new PasteJsCodeMapper();

    @Override
    public Object apply(Object obj) {
        PasteAction pasteAction = (PasteAction) obj;
        Intrinsics.checkNotNullParameter(pasteAction, "it");
        return new JsAction.PasteJsCodeAction(pasteAction);
    }
}
