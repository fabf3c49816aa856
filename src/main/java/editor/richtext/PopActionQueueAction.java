/*
 * Action with the fixed script GCSRT.popActionQueue() and a required callback; getCallback returns
 * the same callback passed to the constructor.
 */
package editor.richtext;

import kotlin.jvm.internal.Intrinsics;
import android.webkit.ValueCallback;

/**
 * Pops the editor's action queue and hands the result to the callback.
 */
public final class PopActionQueueAction implements ScriptAction {

    public final String script;
    public final ValueCallback<String> callback;

    public PopActionQueueAction(ValueCallback<String> actionsCallback) {
        // A null callback is rejected here, so getCallback never returns null.
        Intrinsics.checkNotNullParameter(actionsCallback, "actionsCallback");
        script = "javascript:GCSRT.popActionQueue();";
        callback = actionsCallback;
    }

    @Override
    public String getScript() {
        return script;
    }

    @Override
    public ValueCallback<String> getCallback() {
        return callback;
    }
}
