package editor.richtext;

/**
 * Holds the emitter that a script result is handed to.
 */
public final class CallbackHolder {
    public final Object emitter;

    public CallbackHolder(Object emitter) {
        this.emitter = emitter;
    }
}
