/*
 * Binds a report row by making its container clickable and forwarding clicks, with the bound
 * entry, to the adapter's click listener, which opens the entry's URL.
 */
package app.bis.security.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;

import com.solmetro.launcher.R;

public class ReportViewHolder extends RiskListAdapter.ListViewHolder {

    public final FrameLayout reportContainer;
    public final RiskListAdapter.ClickListener clickListener;

    public ReportViewHolder(View parent, RiskListAdapter.ClickListener listener) {
        super(parent);
        reportContainer = (FrameLayout) parent.findViewById(R.id.viewReportContainer);
        clickListener = listener;
    }

    @Override
    public void bind(final ListEntry entry) {
        ReportEntry reportEntry = (ReportEntry) entry;
        reportContainer.setClickable(true);
        // Replaced on every bind because a recycled holder gets a new entry, and the listener must
        // capture the current one.
        reportContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onEntryClicked(entry);
            }
        });
    }
}
