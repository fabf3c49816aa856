/*
 * Binds a settings row by making its container clickable and sending clicks, with the bound entry,
 * to the adapter, which then opens the analytics settings.
 */
package app.bis.security.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;

import com.solmetro.launcher.R;

public class SettingsViewHolder extends RiskListAdapter.ListViewHolder {

    public final FrameLayout container;
    public final RiskListAdapter.ClickListener clickListener;

    public SettingsViewHolder(View parent, RiskListAdapter.ClickListener listener) {
        super(parent);
        container = (FrameLayout) parent.findViewById(R.id.settingsContainer);
        clickListener = listener;
    }

    @Override
    public void bind(final ListEntry entry) {
        container.setClickable(true);
        // Set on every bind, so a recycled holder forwards its current entry.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onEntryClicked(entry);
            }
        });
    }
}
