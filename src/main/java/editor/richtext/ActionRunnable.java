/*
 * Runnable that carries one of two WebView jobs, chosen by kind. Kind 0 evaluates the action's
 * script on the executor's WebView, passing the action's callback. Kind 1 hands the action back to
 * execute, which checks readiness again.
 */
package editor.richtext;

import android.webkit.ValueCallback;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionRunnable(int i2, Object obj, Object obj2) {
        this.kind = i2;
        this.target = obj;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        // Kind 0 is posted by execute when the executor is ready, and kind 1 by its delayed retry.
        switch (this.kind) {
            case 0:
                WebViewJavascriptExecutor webViewJavascriptExecutor = (WebViewJavascriptExecutor) this.target;
                String script = ((ScriptAction) this.argument).getScript();
                ValueCallback<String> callback = ((ScriptAction) this.argument).getCallback();
                webViewJavascriptExecutor.webView.evaluateJavascript(script, callback);
                return;
            case 1:
                ((WebViewJavascriptExecutor) this.target).execute((ScriptAction) this.argument);
                return;
            default:
                // Any other kind throws a NullPointerException.
                throw null;
        }
    }
}
