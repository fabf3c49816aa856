/*
 * Turns content-change notifications from the editor's JavaScript into an Observable of HTML
 * strings. On subscribe it puts a ContentChangedAdapter around a block into javascriptLib's
 * listener slot. Each later change runs that block, which sends a GetHtmlCommand whose callback
 * holds the emitter, so the HTML reaches the subscriber asynchronously. An EmitterDisposable built
 * from this ActionEmitter is then attached to the emitter.
 */
package editor.richtext;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import kotlin.jvm.internal.Intrinsics;

/**
 * Once it gets notified by the JavaScript code that content changed, it triggers fetching the
 * contents of the HTML editor asynchronously.
 */
public final class ActionEmitter implements ObservableOnSubscribe<String> {
    public final JavascriptLib javascriptLib;
    public final JavascriptExecutor javascriptExecutor;

    public ActionEmitter(JavascriptLib javascriptLib, JavascriptExecutor javascriptExecutor) {
        Intrinsics.checkNotNullParameter(javascriptLib, "javascriptLib");
        Intrinsics.checkNotNullParameter(javascriptExecutor, "javascriptExecutor");
        this.javascriptLib = javascriptLib;
        this.javascriptExecutor = javascriptExecutor;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) {
        Intrinsics.checkNotNullParameter(emitter, "emitter");

        // Nothing runs at subscribe time; this body runs on each content change and captures the
        // emitter of this subscription.
        final class ExecuteBlock extends Lambda<Unit> implements Function0<Unit> {
            ExecuteBlock() {
                // Arity 0 matches Function0, whose invoke takes no arguments.
                super(0);
            }

            @Override
            public Unit invoke() {
                JavascriptExecutor javascriptExecutor = ActionEmitter.this.javascriptExecutor;
                // The cast requires the executor to be a WebViewJavascriptExecutor, which posts
                // the command now or retries it after a delay if the WebView is not ready.
                ScriptAction getHtmlCommand = new GetHtmlCommand(new CallbackAdapter(new CallbackHolder(emitter)));
                ((WebViewJavascriptExecutor) javascriptExecutor).execute(getHtmlCommand);
                return Unit.INSTANCE;
            }
        }

        ExecuteBlock block = new ExecuteBlock();
        JavascriptLib javascriptLib = this.javascriptLib;
        // JavascriptLib keeps a single listener, so a second subscription replaces the first one's
        // block.
        javascriptLib.contentChangedListener = new ContentChangedAdapter(block);
        EmitterDisposable disposable = new EmitterDisposable(this);
        // Sets the emitter's disposable, disposing a previous one or the new one if already disposed
        emitter.setDisposable(disposable);
    }
}
