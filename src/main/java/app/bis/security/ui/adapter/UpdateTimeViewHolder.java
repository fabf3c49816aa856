/*
 * Shows an update entry's date as an abbreviated span relative to the current time.
 */
package app.bis.security.ui.adapter;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.solmetro.launcher.R;

public class UpdateTimeViewHolder extends RiskListAdapter.ListViewHolder {

    public final TextView timeView;

    public UpdateTimeViewHolder(View parent) {
        super(parent);
        timeView = (TextView) parent.findViewById(R.id.updateTimeTV);
    }

    @Override
    public void bind(ListEntry entry) {
        UpdateTimeEntry timeEntry = (UpdateTimeEntry) entry;
        // A minimum resolution of 0 lets spans under a minute show in seconds; the entry's date
        // must be non-null.
        CharSequence cs = DateUtils.getRelativeTimeSpanString(timeEntry.date.getTime(), System.currentTimeMillis(), 0, DateUtils.FORMAT_ABBREV_ALL);
        timeView.setText(cs.toString());
    }
}
