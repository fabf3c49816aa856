/*
 * Click handler for a quick action cell that launches the item at the holder's current adapter
 * position from the adapter's activity.
 */
package app.launchpad.ui;

import android.view.View;

import app.launcher.section.LauncherItem;

public class QuickActionClickListener implements View.OnClickListener {
    public final QuickActionAdapter adapter;
    public final QuickActionAdapter.QuickActionViewHolder holder;

    public QuickActionClickListener(QuickActionAdapter adapter, QuickActionAdapter.QuickActionViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getAdapterPosition();
        // getAdapterPosition returns a negative value (NO_POSITION) while the holder has no
        // adapter position, so such taps are ignored.
        if (position < 0) {
            return;
        }
        LauncherItem app = adapter.items.get(position);
        app.launch(adapter.activity);
    }
}
