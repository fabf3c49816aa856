/*
 * Disposable tied to an ActionEmitter. Disposing it detaches the content-changed listener from the
 * emitter's script library and marks it as disposed.
 */
package editor.richtext;

public final class EmitterDisposable implements io.reactivex.disposables.Disposable {
    public boolean disposed;
    public final ActionEmitter owner;

    public EmitterDisposable(ActionEmitter actionEmitter) {
        this.owner = actionEmitter;
    }

    @Override
    public void dispose() {
        this.owner.javascriptLib.contentChangedListener = null;
        this.disposed = true;
    }

    @Override
    public boolean isDisposed() {
        return this.disposed;
    }
}
