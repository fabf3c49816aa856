package editor.richtext;

import android.view.View;

import app.richtext.touch.TouchCallbacks.ActionCallback;

/**
 * A simple click listener that delegates the action to a callback. If the callback is not present
 * then this listener does nothing.
 */
public final class CallbackClickListener implements View.OnClickListener {
    public final ActionCallback callback;

    /**
     * The callback may be null; it is fixed for the lifetime of the listener.
     */
    public CallbackClickListener(ActionCallback actionCallback) {
        callback = actionCallback;
    }

    @Override
    public void onClick(View view) {
        if (callback != null) {
            callback.run();
        }
    }
}
