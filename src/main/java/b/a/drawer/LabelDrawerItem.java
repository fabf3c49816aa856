/*
 * Drawer row of type 0 with text and an icon chosen by showSelected, using the label layout. The
 * icons are taken from the ColorHandler, so a null handler throws here, unlike with a plain
 * DrawerItem.
 */
package b.a.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.garrobex.common.ui.R;

public class LabelDrawerItem extends DrawerItem {

    public boolean showSelected;
    public final Drawable unselectedIcon;
    public final Drawable selectedIcon;

    public LabelDrawerItem(String text, boolean showSelected, ColorHandler colorsHandler){
        super(0, text, null, null, null, null, colorsHandler);
        this.showSelected = showSelected;
        selectedIcon = colorsHandler.iconSelected;
        unselectedIcon = colorsHandler.iconNotSelected;
    }

    @NonNull
    @Override
    public View newView(final Context context, @NonNull final ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.commonui_drawer_label, parent, false);
    }

    @Override
    public void bindIcon(View view){
        final ImageView imageView;
        imageView = view.findViewById(R.id.image);
        // Unlike DrawerItem.bindIcon, this ignores the selected flag. It expects the layout to
        // contain an image view with id image.
        imageView.setImageDrawable(showSelected ? selectedIcon : unselectedIcon);
    }
}
