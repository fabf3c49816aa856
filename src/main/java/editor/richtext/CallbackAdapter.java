package editor.richtext;

import android.webkit.ValueCallback;

public final class CallbackAdapter<T>
implements ValueCallback<String> {
    public final CallbackHolder holder;

    public CallbackAdapter(CallbackHolder callbackHolder) {
        this.holder = callbackHolder;
    }

    /**
     * holder.emitter must be an f.a.l.e.a.b_2.a or the cast throws; each result string goes to its
     * c method.
     */
    @Override
    public void onReceiveValue(String string) {
        ((f.a.l.e.a.b_2.a) this.holder.emitter).c(string);
    }
}
