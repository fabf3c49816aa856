/*
 * Adapts a list of drawer entries to a list view, letting each entry inflate and bind its own row.
 * Each recycled row is tagged with the type of the entry that created it.
 */
package b.a.drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import java.util.List;

public class DrawerAdapter extends ArrayAdapter<DrawerEntry> {

    public final List<DrawerEntry> items;

    public DrawerAdapter(
            final @NonNull Context context,
            final int resource,
            @NonNull final List<DrawerEntry> items) {
        super(context, resource, items);
        this.items = items;
    }

    @NonNull
    @Override
    public View getView(final int position, final View convertView, final @NonNull ViewGroup parent) {
        View view;
        final Context context = getContext();
        final DrawerEntry item;
        final Integer tag;

        tag = null != convertView ? (Integer) convertView.getTag() : null;
        item = items.get(position);

        // A recycled row is reused only when its tag equals this entry's type. Otherwise a fresh
        // view is inflated and tagged, for example when a divider row (type 7) is offered for a
        // folder entry (type 5).
        if (null == tag || !tag.equals(item.getType())) {
            view = item.newView(context, parent);
            view.setTag(item.getType());
        } else {
            view = convertView;
        }

        item.bindView(view, context);

        return view;
    }

    /**
     * Type 7 rows cannot be clicked. areAllItemsEnabled returns false so that the list checks this
     * for each row.
     */
    @Override
    public boolean isEnabled(int position) {
        // do not enable the divider
        return items.get(position).getType() != 7;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
