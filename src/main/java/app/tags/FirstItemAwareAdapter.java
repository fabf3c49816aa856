package app.tags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.garrobex.tasksnotes.ui.tags.WrappedAdapter;

/**
 * When enabled, tells each view implementing FirstItemListener whether it shows the first
 * item.
 */
public class FirstItemAwareAdapter extends WrappedAdapter {
  // If enabled, views implementing FirstItemListener are told whether they are first.
  public boolean firstItemMarkingEnabled = false;

  public FirstItemAwareAdapter(final Adapter adapter) {
    super(adapter);
  }

  public FirstItemAwareAdapter() {
    super();
  }

  @Override
  public View getView(final int position, final View convertView, final ViewGroup parent) {
    final Adapter wrappedAdapter = this.adapter;
    // With no wrapped adapter, this returns null.
    final View view = (wrappedAdapter != null) ? wrappedAdapter.getView(position, convertView,
            parent) : null;

    // Off by default. When on, every view is set each time, so a recycled former first-item view
    // is told false.
    if(firstItemMarkingEnabled && view instanceof FirstItemListener) {
      ((FirstItemListener)view).setFirstItem(position == 0);
    }
    return view;
  }
}
