/*
 * Bridges the script library's content-changed notice to a Kotlin no-argument function.
 */
package editor.richtext;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ContentChangedAdapter implements JavascriptLib.ContentChangedListener {
    public final Function0 callback;

    public ContentChangedAdapter(Function0 function0) {
        this.callback = function0;
    }

    @Override
    public final void onContentChanged() {
        // Invokes the callback and throws if the callback returns null.
        Intrinsics.checkNotNullExpressionValue(this.callback.invoke(), "invoke(...)");
    }
}
