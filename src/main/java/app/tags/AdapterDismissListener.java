/*
 * Tells the tag view's adapter that the suggestion dropdown was dismissed, by calling
 * onToggled(true) when that adapter implements CheckedChangeListener.
 */
package app.tags;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import app.tags.adapter.drawable.CheckedChangeListener;

import com.garrobex.tasksnotes.ui.tags.TagTextView;

/**
 * Notifies the tag adapter when the dropdown is dismissed.
 */
public final class AdapterDismissListener
  implements AutoCompleteTextView.OnDismissListener {
  public final TagTextView tagView;

  public AdapterDismissListener(final TagTextView tagView) {
    this.tagView = tagView;
  }

  @Override
  public void onDismiss() {
    final ListAdapter adapter = tagView.getAdapter();
    // Any other adapter, including a null one, is skipped, because instanceof is false for null.
    if (adapter instanceof CheckedChangeListener) {
      final CheckedChangeListener checker = (CheckedChangeListener)adapter;
      checker.onToggled(true);
    }
  }
}
