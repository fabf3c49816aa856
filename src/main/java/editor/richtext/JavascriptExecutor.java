package editor.richtext;

/**
 * Handles the execution of JavaScript code in a given WebView.
 */
public interface JavascriptExecutor {
}
