/*
 * Second stage of the paste flow. It turns the clipboard text into an Observable of one JsAction.
 * That action is a NoOpAction when there is nothing to paste, or otherwise a PasteJsCodeAction
 * carrying the text and this mapper's paste flags.
 */
package editor.richtext;

import org.apache.commons.lang3.StringUtils;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;
import unnamed.StringMapper;

public final class ClipboardPasteMapper<T, R> implements Function {

    /**
     * These flags go unchanged into every PasteAction built here, read back by PasteActionMapper.
     */
    public final int pasteFlags;

    public ClipboardPasteMapper(int flags) {
        pasteFlags = flags;
    }

    @Override
    public Object apply(Object obj) {
        String clipboardText = (String) obj;
        Intrinsics.checkNotNullParameter(clipboardText, "clipboardText");
        // An empty string yields NoOpAction, so no script is run for an empty clipboard.
        boolean nothingToPaste = StringUtils.isEmpty(clipboardText);

        Observable observable;
        if (nothingToPaste) {
            observable = Observable.just(JsAction.NoOpAction.instance);
        } else {
            observable = Observable.just(clipboardText);
            // PasteAction escapes the text for the script itself.
            observable = observable.map(StringMapper.primary);
            // Passing this gives PasteActionMapper access to pasteFlags.
            observable = observable.map(new PasteActionMapper<>(this));
            observable = observable.map(PasteJsCodeMapper.instance);
        }
        return observable;
    }
}
