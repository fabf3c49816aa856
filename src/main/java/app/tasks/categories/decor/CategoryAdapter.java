/*
 * Binds a list of CategoryModel rows to a RecyclerView, where each row shows either a section
 * title or a category entry with a color-tinted icon. The constructor registers a
 * CategoryDividerDecoration built from the same list on the given view, so the adapter and the
 * decoration work from one list reference. Every holder created here gets a
 * CategoryItemClickListener, which reads this adapter's recyclerView, categories and listener to
 * turn a tap into an edit request.
 */
package app.tasks.categories.decor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.managecategories.CategoryModel;

import java.util.List;

import app.tags.util.ColorUtils;

/**
 * An extension of a RecyclerView 'Adapter' that acts as the Categories list.
 */
public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Stays null until set from outside; CategoryItemClickListener checks it for null before
     * forwarding a click.
     */
    public CategoryAdapterListener listener;

    /**
     * Indexed by adapter position both when binding and in CategoryItemClickListener, so both see
     * the same row for a given position.
     */
    public List<CategoryModel> categories;
    public final CategoryDividerDecoration decoration;
    public final RecyclerView recyclerView;

    public CategoryAdapter(List<CategoryModel> categories, RecyclerView recyclerView) {
        this.categories = categories;
        this.recyclerView = recyclerView;
        // The decoration is added once per adapter, so building a second adapter for the same
        // RecyclerView adds a second decoration.
        this.decoration = new CategoryDividerDecoration(recyclerView.getContext(), categories);
        recyclerView.addItemDecoration(this.decoration);
    }

    /**
     * A listener for the Adapter list events.
     */
    public interface CategoryAdapterListener { }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder holder2 = (CategoryViewHolder)holder;
        CategoryModel model = this.categories.get(position);

        // Both containers are set on every bind because a recycled holder may have shown the other
        // row kind; 0 and 8 are View.VISIBLE and View.GONE, so the hidden part takes no space.
        if ("TITLE".equals(model.getType())) {
            View view = holder2.titleContainer;
            view.setVisibility(0);
            view = holder2.itemContainer;
            view.setVisibility(8);
            holder2.titleText.setText(model.getName());
        } else {
            View view = holder2.titleContainer;
            view.setVisibility(8);
            view = holder2.itemContainer;
            view.setVisibility(0);

            ImageView imageView = holder2.icon;

            int colorPosition = model.getPosition();
            String categoryName = model.getName();
            Context context = holder2.itemView.getContext();

            // The result is compared against color resource ids below, so it picks both the icon
            // variant and the tint.
            int color = ColorUtils.resolveColor(categoryName, colorPosition);

            // Black and "none" colors have their own icon variants.
            int imageRes = R.drawable.tasksnotesui_icon_details_categories;

            if (color == R.color.ews_color_black) {
                imageRes = R.drawable.tasksnotesui_icon_details_categories_black;
            } else if (color == R.color.ews_color_none) {
                imageRes = R.drawable.tasksnotesui_icon_details_categories_white;
            }

            // Tints the chosen drawable with the resolved color before it is shown.
            imageView.setImageDrawable(ColorUtils.tintDrawable(context, color,
                    context.getDrawable(imageRes)));

            holder2.tagNameText.setText(model.getName());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tasksnotesui_mcl_list_item, parent, false);
        RecyclerView.ViewHolder holder = new CategoryViewHolder(view);

        holder.itemView.setOnClickListener(new CategoryItemClickListener(this));
        return holder;
    }
}
