/*
 * Basic drawer row showing an icon, a text and an optional element count. Its text colours switch
 * with the selected flag. Selection and count are plain fields that take effect on the next
 * bindView. Subclasses change the layout or override bindIcon.
 */
package b.a.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrobex.common.ui.R;

public class DrawerItem implements DrawerEntry {

    /**
     * Also returned as the entry type, so it decides which recycled rows DrawerAdapter reuses. A
     * value of 7 disables the row.
     */
    public final int id;
    public final String text;
    public final Drawable icon;
    public final String filter;
    public final String value;
    public final String description;
    public boolean selected;
    /**
     * Starts at 0, so the count view shows 0 until setElementsCount is called.
     */
    public int elementsCount;
    /**
     * May be null. In that case bindView leaves the layout's text colours as they are.
     */
    public ColorHandler colorsHandler;


    /**
     * @param id      id for filtering of the current selection
     * @param text    text for display
     * @param filter  inner code for the current selection
     * @param value   value for using in filter
     * @param description additional description for the current selection
     */

    public DrawerItem(
            final int id,
            final String text,
            final Drawable icon,
            final String filter,
            final String value,
            final String description,
            @Nullable ColorHandler colorsHandler
    ) {
        this.id = id;
        this.text = text;
        this.icon = icon;
        this.filter = filter;
        this.value = value;
        this.description = description;
        this.colorsHandler = colorsHandler;
        selected = false;
    }

    public String getFilter(){
        return filter;
    }

    public String getValue(){
        return value;
    }

    public String getDescription(){
        return description;
    }

    @NonNull
    @Override
    public View newView(final Context context, @NonNull final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.commonui_drawer_item, parent, false);
    }

    @Override
    public String getText(){
        return text;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getType(){
        return id;
    }

    @Override
    public void bindView(View view, @NonNull Context context) {
        final TextView textView;

        bindIcon(view);

        textView = view.findViewById(R.id.text);
        if (textView != null) {
            textView.setText(text);
            // Selected rows use textColorSelected for the label. Unselected rows use textColor.
            if(colorsHandler != null && selected){
                textView.setTextColor(colorsHandler.textColorSelected);
            } else if (colorsHandler != null) {
                textView.setTextColor(colorsHandler.textColor);
            }
        }

        final TextView textViewCount = view.findViewById(R.id.itemNodeRow_elementsCount);
        if (textViewCount != null) {
            // For a negative count, the text and colour are not updated, so the view keeps
            // whatever it showed before.
            if (elementsCount >= 0) {
                textViewCount.setText(Integer.toString(elementsCount));
                if (colorsHandler != null && selected) {
                    textViewCount.setTextColor(colorsHandler.textColorSelected);
                } else if (colorsHandler != null) {
                    textViewCount.setTextColor(colorsHandler.textColorSecondary);
                }
            }
        }
    }

    @Override
    public void setElementsCount(int elementsCount) {
        this.elementsCount = elementsCount;
    }

    @Override
    public boolean equals(Object object) {

        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }

        // Items are equal when both id and text match, even if their icons or filters differ. The
        // other item's text must be non-null here, or equals throws NullPointerException.
        if (object instanceof DrawerItem) {
            final DrawerItem that = (DrawerItem) object;
            return (that.id == this.id) && (that.text.equals(this.text));
        }
        else {
            // Here this is the identity check, which returns false because the same-object case
            // was handled above.
            return super.equals(object);
        }
    }

    /**
     * Sets the icon only when one was given, otherwise leaving the layout's default image.
     */
    public void bindIcon(View view) {
        if (icon != null) {
            ImageView imgIcon;
            imgIcon = view.findViewById(R.id.image);
            if (imgIcon != null) {
                imgIcon.setImageDrawable(icon);
            }
        }
    }
}
