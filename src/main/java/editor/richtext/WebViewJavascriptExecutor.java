package editor.richtext;

import kotlin.jvm.internal.Intrinsics;
import android.webkit.WebView;

/**
 * Posts scripts to a WebView.
 */
public final class WebViewJavascriptExecutor implements JavascriptExecutor {
    public final WebView webView;
    /**
     * When false, actions are retried after a delay.
     */
    public boolean ready;

    public WebViewJavascriptExecutor(WebView webView) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        this.webView = webView;
    }

    /**
     * Posting keeps evaluation on the UI thread. While ready is false, the action comes back
     * through execute every 100 ms until ready is true.
     */
    public void execute(ScriptAction action) {
        Intrinsics.checkNotNullParameter(action, "action");
        if (ready) {
            webView.post(new ActionRunnable(0, this, action));
        } else {
            // The editor is not ready yet to execute JS scripts:
            webView.postDelayed(new ActionRunnable(1, this, action), 100);
        }
    }
}
