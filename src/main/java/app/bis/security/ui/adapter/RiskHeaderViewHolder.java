/*
 * Draws a risk group header: an icon and title chosen by key and tinted by level, an optional
 * description, a status icon and a direction arrow. A click flips the entry's expanded flag and
 * passes the entry to the adapter's listener, which updates the model and rebinds this row.
 */
package app.bis.security.ui.adapter;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetro.launcher.R;

import app.bis.security.ui.RiskMessages;

public class RiskHeaderViewHolder extends RiskListAdapter.ListViewHolder {

    public final TextView titleView;
    public final TextView descView;
    public final ImageView iconView;
    public final View headerView;
    public final ImageView arrowView;
    public final ImageView securityIconView;
    public RiskListAdapter.ClickListener clickListener;

    public RiskHeaderViewHolder(View parent, RiskListAdapter.ClickListener listener) {
        super(parent);
        clickListener = listener;
        titleView = (TextView) parent.findViewById(R.id.titleTV);
        descView = (TextView) parent.findViewById(R.id.descTV);
        iconView = (ImageView) parent.findViewById(R.id.iconIV);
        headerView = parent.findViewById(R.id.headerContainer);
        arrowView = (ImageView) parent.findViewById(R.id.arrowIV);
        securityIconView = (ImageView) parent.findViewById(R.id.securityStatusIV);
    }

    @Override
    public void bind(final ListEntry entry) {

        final RiskHeaderEntry header = (RiskHeaderEntry) entry;

        // Key 0 selects the geolocation icon and title; every other key selects the identity ones.
        iconView.setBackgroundResource(header.key == 0 ? R.drawable.bis_security_risk_geolocation : R.drawable.bis_security_risk_identity);
        iconView.setBackgroundTintList(
                ColorStateList.valueOf(itemView.getContext().getColor(RiskMessages.getColorRes(header.level))));

        headerView.setClickable(true);
        // The arrow points down while expanded is true and up otherwise; it changes only when a
        // click rebinds the row.
        arrowView.setBackgroundResource(header.expanded ? R.drawable.ic_bis_arrow_down : R.drawable.ic_bis_arrow_up);
        // Resource 0 clears the background, so LOW and NONE show no status icon, while other
        // levels, UNKNOWN included, show the getIconRes icon.
        int icon = 0;
        switch (header.level) {
            case LOW:
            case NONE:
                break;
            default:
                icon = RiskMessages.getIconRes(header.level);
                break;
        }

        securityIconView.setBackgroundResource(icon);

        titleView.setText(header.key == 0 ? R.string.bis_security_risk_geolocation : R.string.bis_security_risk_identity);
        // Without a title the description is set to GONE and takes no space; with one, it is
        // colored by level.
        if (header.title != null) {
            descView.setText(header.title);
            descView.setTextColor(itemView.getContext().getColor(RiskMessages.getColorRes(header.level)));
            descView.setVisibility(View.VISIBLE);
        } else {
            descView.setVisibility(View.GONE);
        }

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped before the adapter is told, so the rebind that follows draws
                // the new arrow.
                header.expanded = !header.expanded;
                clickListener.onEntryClicked(entry);
            }
        });
    }
}
