package editor.richtext;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Once it gets notified by the JavaScript code that content changed, it triggers fetching the
 * contents of the HTML editor asynchronously.
 */
public final class ActionEmitter implements f.a.d_2<String> {
    public final JavascriptLib javascriptLib;
    public final JavascriptExecutor javascriptExecutor;

    public ActionEmitter(JavascriptLib javascriptLib, JavascriptExecutor javascriptExecutor) {
        i.k.b.i_2.d(javascriptLib, "javascriptLib");
        i.k.b.i_2.d(javascriptExecutor, "javascriptExecutor");
        this.javascriptLib = javascriptLib;
        this.javascriptExecutor = javascriptExecutor;
    }

    /**
     * Each content-changed notification from JavaScript requests the HTML again through
     * GetHtmlCommand. This replaces whatever listener an earlier subscription left on
     * javascriptLib.
     */
    @Override
    public void a(f.a.c<String> emitter) {
        i.k.b.i_2.d(emitter, "emitter");

        final class ExecuteBlock extends i.k.b.j_2 implements i.k.a.a<i.h_2> {
            ExecuteBlock() {
                super(0);
            }

            @Override
            public i.h_2 a() {
                JavascriptExecutor javascriptExecutor = ActionEmitter.this.javascriptExecutor;
                // The executor must be a WebViewJavascriptExecutor, or the cast on the next line
                // fails.
                ScriptAction getHtmlCommand = new GetHtmlCommand(new CallbackAdapter(this));
                ((WebViewJavascriptExecutor) javascriptExecutor).execute(getHtmlCommand);
                return i.h_2.a;
            }
        }

        ExecuteBlock block = new ExecuteBlock();
        JavascriptLib javascriptLib = this.javascriptLib;
        javascriptLib.contentChangedListener = new ContentChangedBlockListener(block);
        // The emitter must also be an AtomicReference, or the cast below fails.
        EmitterDisposable disposable = new EmitterDisposable(this);
        // Sets the emitter's disposable, disposing a previous one or the new one if already disposed
        AtomicReference reference = (f.a.l.e.a.b_2.a) emitter;
        f.a.i.b_2 current;
        do {
            current = (f.a.i.b_2) reference.get();
            if (current == f.a.l.a.b_2.DISPOSED) {
                disposable.dispose();
                return;
            }
        } while (!reference.compareAndSet(current, disposable));
        if (current != null) {
            current.dispose();
        }
    }
}
