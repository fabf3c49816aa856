package b.a.loader;

import android.content.Context;

/**
 * Loader that keeps the last result and delivers it only while the loader is started.
 *
 * @param <T> result type which is eventually delivered to the client
 */
public abstract class ResultLoader<T> extends e.n.b.a<T> {

  public T data;

  public ResultLoader(final Context context) {
    super(context);
  }

  @Override
  public void a(final T data) {
    // Don't deliver anything to the UI if it has been abandoned
    if (f) {
      return;
    }
    // The result is kept even when not started, so f() can deliver it later.
    this.data = data;
    // Only actually deliver the result if the original client is started
    if (d_4) {
      super.a(data);
    }
  }

  @Override
  public void e() {
    // c() runs before the cached result is dropped.
    c();
    // Drop the cached result so it can be garbage collected.
    if (this.data != null) {
      this.data = null;
    }
  }

  @Override
  public void f() {
    if (this.data != null) {
      // A result from the last execution is delivered again
      // instead of starting a new load.
      if (!f) {
        this.data = data;
        if (d_4) {
          super.a(data);
        }
      }
    } else {

      // g is read once and reset, and folded into h so its state is not lost.
      final boolean wasAbandoned = this.g;
      this.g = false;
      h |= wasAbandoned;

      // A new load starts only when nothing is cached or g was set.
      if (wasAbandoned || (data == null)) {
        d();
      }
    }
  }

  @Override
  public void g() {
    c();
  }

  @Override
  public void l(final T data) {
  }

}
