package editor.richtext;

import app.viewmodel.BaseUseCase;

import com.garrobex.librichtexteditor.RichTextView;

/**
 * Reads the clipboard text and maps it to the action used to paste it.
 */
public final class ClipboardPasteUseCase extends BaseUseCase {
    public final RichTextView.ClipboardInterceptHandler clipboardHandler;

    public ClipboardPasteUseCase(RichTextView.ClipboardInterceptHandler clipboardHandler, f.a.g_2 executionThread,
                                 f.a.g_2 postExecutionThread) {
        super(executionThread, postExecutionThread);
        i.k.b.i_2.d(clipboardHandler, "clipboardHandler");
        i.k.b.i_2.d(executionThread, "executionThread");
        i.k.b.i_2.d(postExecutionThread, "postExecutionThread");
        this.clipboardHandler = clipboardHandler;
    }

    @Override
    public f.a.b_2 createObservable(Object obj) {
        // The parameter must be a Number; its int value becomes the flags carried into every
        // PasteAction.
        int flags = ((Number) obj).intValue();
        // Reads the clipboard text, emitting "" rather than null.
        f.a.b_2 clipboardObservable = new f.a.l.e.a.b_2<>(new ClipboardTextSource<>(this));
        i.k.b.i_2.c(clipboardObservable, "Observable.create<String\u2026it.onComplete()\n        }");
        // Each text goes to a ClipboardPasteMapper holding the flags, which ends in either
        // NoOpAction or a PasteJsCodeAction.
        f.a.b_2 pasteObservable = clipboardObservable.f(new ClipboardPasteMapper<>(flags));
        i.k.b.i_2.c(pasteObservable, "clipboardObservable()\n  \u2026      }\n                }");
        return pasteObservable;
    }
}
