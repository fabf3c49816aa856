/*
 * Holds the widgets of one collector list row so that adapters and fragments can style the row
 * without looking the views up again. bind must run on a row inflated from the collector list item
 * layout before any field is used. Calling bind again points every field at the new view.
 */
package app.diagnostics;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solmetro.utils.R;
import com.solmetro.views.GCSTextView;

public class CollectorViewHolder {

    public GCSTextView title;
    public GCSTextView description;
    public ImageView statusIcon;
    public ProgressBar progressBar;
    public ImageView infoIcon;

    public void bind(View view) {
        statusIcon = view.findViewById(R.id.icon_diags_collector_item_status);
        title  = view.findViewById(R.id.diags_collector_item_title);
        description = view.findViewById(R.id.diags_collector_item_description);
        RelativeLayout statusContainer = view.findViewById(R.id.collector_list_item_container);
        progressBar = view.findViewById(R.id.diags_collector_progressbar);
        infoIcon = view.findViewById(R.id.icon_diags_collector_item_info);
    }
}
