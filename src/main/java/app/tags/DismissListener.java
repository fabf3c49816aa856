package app.tags;

import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for when a popup window is dismissed.
 */
public interface DismissListener extends PopupWindow.OnDismissListener {
  /** Forwards the dismissal to all listeners in the set. */
  static class DismissListenerSet implements DismissListener {
    public List<DismissListener> listeners = new ArrayList<>();

    @Override
    public void onDismiss() {
      // Iterates over a copy, so listeners can add or remove entries during the loop without a
      // ConcurrentModificationException.
      for (DismissListener listener : new ArrayList<>(listeners)) {
        listener.onDismiss();
      }
    }
  }
}
