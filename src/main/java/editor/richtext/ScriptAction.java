package editor.richtext;

import android.webkit.ValueCallback;

/**
 * The definition of an action that is posted to the Webview.
 */
public interface ScriptAction {
    /**
     * May return null, in which case the script's result is discarded.
     */
    ValueCallback<String> getCallback();

    String getScript();
}
