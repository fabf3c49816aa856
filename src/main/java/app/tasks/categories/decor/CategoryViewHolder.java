/*
 * Caches the child views of one list item layout that holds both a title section and a category
 * section; CategoryAdapter shows one and hides the other for each row.
 */
package app.tasks.categories.decor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrobex.tasksnotes.ui.R;

/**
 * A view holder for the simplified Categories list view layout.
 */
public final class CategoryViewHolder extends RecyclerView.ViewHolder {
    public View titleContainer;
    public final View itemContainer;
    public final TextView titleText;
    public final TextView tagNameText;
    public final ImageView icon;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        // These lookups run once per holder, so each bind of a recycled row reuses the same
        // references.
        this.titleContainer = (View)itemView.findViewById(R.id.list_title);
        this.itemContainer = (View)itemView.findViewById(R.id.list_item);
        this.titleText = (TextView)itemView.findViewById(R.id.mcl_title_text);
        this.tagNameText = (TextView)itemView.findViewById(R.id.mcl_item_text);
        this.icon = (ImageView)itemView.findViewById(R.id.mcl_image);
    }
}
