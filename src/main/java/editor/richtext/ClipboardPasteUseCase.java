/*
 * Builds the paste pipeline for a set of paste flags. ClipboardTextSource reads the handler's
 * clipboard text when subscribed, and ClipboardPasteMapper turns that text into the JsAction to
 * run. The two schedulers are handed to BaseUseCase unchanged. A new source is created on each
 * call and reads at subscribe time, so each subscription sees the clipboard as it is then.
 */
package editor.richtext;

import io.reactivex.Scheduler;
import io.reactivex.Observable;
import kotlin.jvm.internal.Intrinsics;
import app.viewmodel.BaseUseCase;

import com.garrobex.librichtexteditor.RichTextView;

/**
 * Reads the clipboard text and maps it to the action used to paste it.
 */
public final class ClipboardPasteUseCase extends BaseUseCase {
    /**
     * ClipboardTextSource reads the clipboard text through this handler.
     */
    public final RichTextView.ClipboardInterceptHandler clipboardHandler;

    public ClipboardPasteUseCase(RichTextView.ClipboardInterceptHandler clipboardHandler, Scheduler executionThread,
                                 Scheduler postExecutionThread) {
        super(executionThread, postExecutionThread);
        Intrinsics.checkNotNullParameter(clipboardHandler, "clipboardHandler");
        Intrinsics.checkNotNullParameter(executionThread, "executionThread");
        Intrinsics.checkNotNullParameter(postExecutionThread, "postExecutionThread");
        this.clipboardHandler = clipboardHandler;
    }

    @Override
    public Observable createObservable(Object obj) {
        // The parameter must be a Number holding the paste flags; any other type fails the cast
        // with ClassCastException.
        int flags = ((Number) obj).intValue();
        Observable clipboardObservable = Observable.create(new ClipboardTextSource<>(this));
        Intrinsics.checkNotNullExpressionValue(clipboardObservable, "Observable.create<String\u2026it.onComplete()\n        }");
        // flatMap is needed because the mapper returns an Observable, not a value; since the
        // source emits one string, the result emits exactly one JsAction.
        Observable pasteObservable = clipboardObservable.flatMap(new ClipboardPasteMapper<>(flags));
        Intrinsics.checkNotNullExpressionValue(pasteObservable, "clipboardObservable()\n  \u2026      }\n                }");
        return pasteObservable;
    }
}
