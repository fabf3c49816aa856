/*
 * Default for actions that need no script result: getCallback returns null.
 */
package editor.richtext;

import android.webkit.ValueCallback;

public abstract class BaseScriptAction implements ScriptAction {
    @Override
    public ValueCallback<String> getCallback() {
        return null;
    }
}
