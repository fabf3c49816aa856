package b.a.loader;

import androidx.loader.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Loader that keeps the last result and delivers it only while the loader is started.
 *
 * @param <T> result type which is eventually delivered to the client
 */
public abstract class ResultLoader<T> extends AsyncTaskLoader<T> {

  public T data;

  public ResultLoader(final Context context) {
    super(context);
  }

  @Override
  public void deliverResult(final T data) {
    // Don't deliver anything to the UI if it has been abandoned
    if (isAbandoned()) {
      return;
    }
    // The result is kept even when not started, so onStartLoading() can deliver it later.
    this.data = data;
    // Only actually deliver the result if the original client is started
    if (isStarted()) {
      super.deliverResult(data);
    }
  }

  @Override
  public void onReset() {
    // cancelLoad() runs before the cached result is dropped.
    cancelLoad();
    // Drop the cached result so it can be garbage collected.
    if (this.data != null) {
      this.data = null;
    }
  }

  @Override
  public void onStartLoading() {
    if (this.data != null) {
      // A result from the last execution is delivered again;
      // a new load starts only if the content changed.
      if (!isAbandoned()) {
        this.data = data;
        if (isStarted()) {
          super.deliverResult(data);
        }
      }
      if (takeContentChanged()) {
        forceLoad();
      }
    } else {

      // A new load starts only when nothing is cached or the content changed.
      if (takeContentChanged() || (data == null)) {
        forceLoad();
      }
    }
  }

  @Override
  public void onStopLoading() {
    cancelLoad();
  }

  @Override
  public void onCanceled(final T data) {
  }

}
