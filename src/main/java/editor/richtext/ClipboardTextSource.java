/*
 * Observable source for the paste flow: on each subscription it reads the current clipboard text
 * from the use case's handler and emits it once.
 */
package editor.richtext;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import kotlin.jvm.internal.Intrinsics;

public final class ClipboardTextSource<T> implements ObservableOnSubscribe<String> {

    public final ClipboardPasteUseCase model;

    public ClipboardTextSource(ClipboardPasteUseCase useCase) {
        model = useCase;
    }

    @Override
    public final void subscribe(ObservableEmitter<String> it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // The read happens on subscribe, not at construction, so a re-subscription picks up newer
        // clipboard contents.
        String clipboardText = model.clipboardHandler.getText();
        // A null clipboard becomes "", so exactly one string is always emitted before onComplete()
        // is called.
        if (clipboardText == null) {
            clipboardText = "";
        }
        it.onNext(clipboardText);
        it.onComplete();
    }
}
