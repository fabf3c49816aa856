/*
 * Script action that calls GCSRT.getHtml() in the page and hands the returned string to the given
 * callback.
 */
package editor.richtext;

import android.webkit.ValueCallback;

import kotlin.jvm.internal.Intrinsics;

public final class GetHtmlCommand implements ScriptAction {
    public final ValueCallback<String> callback;
    public final String script;

    public GetHtmlCommand(ValueCallback<String> valueCallback) {
        // A null callback is rejected at construction.
        Intrinsics.checkNotNullParameter(valueCallback, "actionCallback");
        this.callback = valueCallback;
        this.script = "javascript:GCSRT.getHtml();";
    }

    @Override
    public ValueCallback<String> getCallback() {
        return this.callback;
    }

    @Override
    public String getScript() {
        return this.script;
    }
}
