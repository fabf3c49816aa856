package editor.richtext;

import io.reactivex.ObservableEmitter;
import android.webkit.ValueCallback;

public final class CallbackAdapter<T>
implements ValueCallback<String> {
    public final CallbackHolder holder;

    public CallbackAdapter(CallbackHolder callbackHolder) {
        this.holder = callbackHolder;
    }

    /**
     * holder.emitter must be an ObservableEmitter or the cast throws; each result string goes to its
     * onNext method.
     */
    @Override
    public void onReceiveValue(String string) {
        ((ObservableEmitter<String>) this.holder.emitter).onNext(string);
    }
}
