/*
 * Asks the bound tags view to refresh its focus state, passing true, on every focus change in the
 * view tree, whichever views lost or gained focus.
 */
package app.tags;

import android.view.View;
import android.view.ViewTreeObserver;

import com.garrobex.tasksnotes.ui.tags.BaseTags;

/** Notifies the tags view of global focus changes. */
public class FocusRefreshListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
  public final BaseTags tags;

  public FocusRefreshListener(final BaseTags tags) {
    this.tags = tags;
  }

  @Override
  public void onGlobalFocusChanged(View view, View view1) {
    tags.refreshFocus(true);
  }
}
