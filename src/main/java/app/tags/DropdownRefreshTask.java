package app.tags;

import com.garrobex.tasksnotes.ui.tags.TagTextView;

/**
 * Shows the suggestions dropdown again while it is showing, so that it is redrawn.
 */
public final class DropdownRefreshTask implements Runnable {
  public final TagTextView tagView;

  public DropdownRefreshTask(final TagTextView tagView) {
    this.tagView = tagView;
  }

  @Override
  public void run() {
    // Does nothing when the popup is closed, so a queued run never opens it.
    if (tagView.isPopupShowing()) {
      tagView.showDropDown();
    }
  }
}
