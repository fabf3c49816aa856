/*
 * Runnable that shows the keyboard for a view. It holds the context and view only weakly, so a
 * queued task keeps neither alive.
 */
package app.artifex;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewAttachTask implements Runnable {

  public final WeakReference contextRef;
  public final java.lang.ref.WeakReference viewRef;

  public ViewAttachTask(WeakReference contextRef, java.lang.ref.WeakReference viewRef) {
    this.contextRef = contextRef;
    this.viewRef = viewRef;
  }

  @Override
  public final void run() {
    WeakReference contextRef = this.contextRef;
    java.lang.ref.WeakReference viewRef = this.viewRef;
    Context context = (Context) contextRef.get();
    View view = (View) viewRef.get();
    // If either reference has been cleared by run time, the task does nothing.
    if (context != null && view != null) {
      app.analytics.AppUtils.showKeyboard(context, view);
    }
  }
}
