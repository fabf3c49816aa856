/*
 * Adapts the shared collector list to list rows and reuses each row's CollectorViewHolder through
 * the view tag. getView binds the holder, fills the title and description from resource ids, and
 * tints the spinner with the branding color. Then updateItemView styles the row by the collector's
 * status. The holder and current collector are fields that each getView call overwrites, so
 * setRowState acts on whichever row getView handled last. For COMPLETED rows, DiagsApi is asked
 * for the collector's range, which picks a pass or fail look.
 */
package app.diagnostics;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.gcs2.ServiceLocator;
import app.notes.list.AppHelpers;

import com.solmetro.diagnostics.DiagsApi;
import com.solmetro.utils.R;

import java.util.List;

public class CollectorListAdapter extends ArrayAdapter<DiagsApi.Collector> {

    public Context context;
    public List<DiagsApi.Collector> collectors;
    /**
     * Set by getView before each row is styled. setRowState writes through this holder, so calling
     * it before any getView would reach a null holder.
     */
    public CollectorViewHolder holder;
    public DiagsApi api;
    public DiagsApi.Collector current;

    public CollectorListAdapter(Context ctx, int textViewResourceId, List<DiagsApi.Collector> list) {
        super(ctx, textViewResourceId, list);
        this.context = ctx;
        this.collectors = list;
        api = ServiceLocator.get(DiagsApi.class);
    }

    @Override
    public int getCount() {
        // Reads the list passed in directly, so changes made to that list show in the count
        // without going through ArrayAdapter's add methods.
        return collectors.size();
    }

    @Override
    public DiagsApi.Collector getItem(int position) {
        return collectors.get(position);
    }

    @Override
    public View getView(int position, View viewBackground, ViewGroup parent) {

        View row = viewBackground;
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.diagnostics_collector_list_item, parent, false);
            holder = new CollectorViewHolder();
            row.setTag(holder);
        } else {
            holder = (CollectorViewHolder) row.getTag();
        }

        // bind looks the views up again on every call, even for recycled rows whose tag already
        // held a bound holder.
        holder.bind(row);
        current = collectors.get(position);
        holder.title.setText(context.getResources().getString(current.getInfo().category));
        holder.description.setText(context.getResources().getString(current.getInfo().order));

        int color = AppHelpers.resolveThemeColor(context, R.attr.colorCommonBranding);
        Drawable drawable = holder.progressBar.getIndeterminateDrawable();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        updateItemView(current, row);
        return row;
    }

    public void updateItemView(DiagsApi.Collector current, View v) {

        int colorCommonText = AppHelpers.resolveThemeColor(context, R.attr.colorCommonText);
        int colorCommonTextDisabled = AppHelpers.resolveThemeColor(context, R.attr.colorCommonTextDisabled);

        // IDLE and IN_PROGRESS both use the disabled text color and the settings background, and
        // both hide the status and info icons.
        switch (current.status) {
            case IDLE: {
                if (v != null) v.findViewById(R.id.collector_list_item_container).setBackgroundColor(AppHelpers.resolveThemeColor(context, R.attr.colorCommonSettingsBackground));
                // The default idle look removes the spinner with GONE. The equals check below
                // overrides that for the first collector.
                setRowState(View.INVISIBLE, View.GONE, colorCommonTextDisabled, colorCommonTextDisabled, View.INVISIBLE);
                // the first collector shows its progress bar while waiting to start
                if (!collectors.isEmpty() && current.equals(collectors.get(0)))
                    setRowState(View.INVISIBLE, View.VISIBLE, colorCommonTextDisabled, colorCommonTextDisabled, View.INVISIBLE);
            }
            break;

            case IN_PROGRESS: {
                if (v != null) v.findViewById(R.id.collector_list_item_container).setBackgroundColor(AppHelpers.resolveThemeColor(context, R.attr.colorCommonSettingsBackground));
                setRowState(View.INVISIBLE, View.VISIBLE, colorCommonTextDisabled, colorCommonTextDisabled, View.INVISIBLE);
            }
            break;

            case COMPLETED: {
                // A completed row gets the normal text colors, shows the status and info icons,
                // and drops the spinner before the range picks the icon and background.
                setRowState(View.VISIBLE, View.GONE, colorCommonText, colorCommonText, View.VISIBLE);

                DiagsApi.CollectorRange range = api.getCollectorRange(current.getInfo().name);

                if (v != null && range != null) {
                    int colorCommonSettingsBackground = AppHelpers.resolveThemeColor(context, R.attr.colorCommonSettingsBackground);
                    ImageView statusIcon = v.findViewById(R.id.icon_diags_collector_item_status);
                    RelativeLayout statusContainer = v.findViewById(R.id.collector_list_item_container);
                    int backgroundColor = colorCommonSettingsBackground;

                    // A minValue above zero marks failure, with a red background and a red error
                    // icon. Otherwise a positive maxValue with minValue exactly 0 shows a green
                    // check. Example: min 0 and max 4 give the check, while min 0 and max 0 change
                    // no icon and keep the settings background.
                    if (range.minValue > 0) {
                        backgroundColor = AppHelpers.resolveThemeColor(context, R.attr.colorCommonFailureBackground);
                        statusIcon.setImageResource(R.drawable.ic_error_outline_red_500_48dp);
                        statusIcon.getDrawable().setTint(AppHelpers.resolveThemeColor(context, R.attr.colorCommonTextRed));
                    } else if (range.maxValue > 0 && range.minValue == 0) {
                        statusIcon.setImageResource(R.drawable.ic_check_circle_green_500_48dp);
                        statusIcon.getDrawable().setTint(AppHelpers.resolveThemeColor(context, R.attr.colorCommonTextGreen));
                    }

                    // Set on every completed row that has a range, so a recycled row that was red
                    // before goes back to the settings background when the range no longer fails.
                    statusContainer.setBackgroundColor(backgroundColor);
                }
            }
        }
    }

    public final void setRowState(final int statusIconVisibility, final int progressVisibility,
                             final int titleTextColor, final int descriptionTextColor, final int infoIconVisibility) {
        holder.statusIcon.setVisibility(statusIconVisibility);
        holder.progressBar.setVisibility(progressVisibility);
        holder.title.setTextColor(titleTextColor);
        holder.description.setTextColor(descriptionTextColor);
        holder.infoIcon.setVisibility(infoIconVisibility);
    }
}
