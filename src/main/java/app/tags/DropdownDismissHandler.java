/*
 * Reacts to a popup being dismissed by reopening the soft keyboard when wanted and clearing the
 * tag view's active popup.
 */
package app.tags;

import com.garrobex.tasksnotes.ui.tags.TagTextView;

/** Shows the keyboard again after the dropdown list is dismissed. */
public final class DropdownDismissHandler implements DismissListener {
  public final TagTextView tagView;

  public DropdownDismissHandler(final TagTextView tagView) {
    this.tagView = tagView;
  }

  @Override
  public void onDismiss() {
    final TagTextView mtv = tagView;
    // The keyboard task is posted to the view's handler rather than run inside the dismiss
    // callback.
    if (mtv.hasFocus() && mtv.showKeyboardOnDismiss)
      mtv.getHandler().post(new ShowKeyboardTask(mtv));
    // Cleared whether or not the keyboard is shown.
    mtv.activePopup = null;
  }
}
