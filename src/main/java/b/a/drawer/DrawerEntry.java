package b.a.drawer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

/**
 * A row in the navigation drawer. getType selects both the layout and the recycling tag in
 * DrawerAdapter, so each layout needs its own type value.
 */
public interface DrawerEntry {

    /**
     * Creates a new view of chosen item.
     * @return a View object corresponding to the DrawerEntry
     */
    @NonNull
    View newView(final Context context, @NonNull final ViewGroup parent);

    /**
     * @return text for displaying
     */
    String getText();

    /**
     * mark this item as selected or not. Does not change any view!
     * @param selected is this DrawerEntry selected?
     */
    void setSelected(boolean selected);

    /**
     * @return the type of this entry
     */
    int getType();

    /**
     * @return filter of this entry
     */
    String getFilter();

    /**
     * @return value for the filter
     */
    String getValue();

    /**
     * description of current item
     */
    String getDescription();

    /**
     * May receive a recycled view from newView of another entry with the same type, so it must set
     * every state it shows.
     */
    void bindView(View v, @NonNull Context context);

    void setElementsCount(int elementsCount);
}
