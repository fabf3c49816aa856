package app.tags;

import com.garrobex.tasksnotes.ui.tags.TagTextView;

/** Shows the system keyboard for the tag view. */
public final class ShowKeyboardTask implements Runnable {
  public final TagTextView tagView;

  public ShowKeyboardTask(final TagTextView tagView) {
    this.tagView = tagView;
  }

  @Override
  public void run() {
    // Flags 0 requests the keyboard with neither the implicit nor the forced option.
    tagView.inputMethodManager.showSoftInput(tagView, 0);
  }
}
