/*
 * Drawer row of fixed type 1 whose icon follows the selected flag. It takes its selected and
 * unselected drawables from a DrawerIcons and its text colours from a ColorHandler. Every argument
 * and both icons are checked for null, so a missing one fails at construction rather than when the
 * row is bound.
 */
package b.a.drawer;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;


import org.jetbrains.annotations.NotNull;

import com.garrobex.common.ui.R;
import kotlin.jvm.internal.Intrinsics;

public final class SelectableDrawerItem extends DrawerItem {

    public final Drawable selectedIcon;
    public final Drawable unselectedIcon;

    public SelectableDrawerItem(@NotNull String text,
                                @NotNull ColorHandler colorsHandler,
                                @NotNull DrawerIcons iconsColorHandler) {
        super(1,
                text,
                null,
                null,
                null,
                null,
                colorsHandler);


        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(colorsHandler, "colorsHandler");
        Intrinsics.checkNotNullParameter(iconsColorHandler, "iconsColorHandler");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(colorsHandler, "colorsHandler");
        Intrinsics.checkNotNullParameter(iconsColorHandler, "iconsColorHandler");
        // Both icons must be non-null; each check throws and names the missing field.
        Drawable icon = iconsColorHandler.iconSelected;
        Intrinsics.checkNotNullExpressionValue(icon, "iconsColorHandler.iconSelected");
        this.selectedIcon = icon;
        icon = iconsColorHandler.iconNotSelected;
        Intrinsics.checkNotNullExpressionValue(icon, "iconsColorHandler.iconNotSelected");
        this.unselectedIcon = icon;

    }

    @Override
    public void bindIcon(@NotNull View convertView) {
        Intrinsics.checkNotNullParameter(convertView, "convertView");
        ImageView imageView = convertView.findViewById(R.id.image);
        // Unlike the base bindIcon, this always sets the image and expects the image view to be in
        // the layout. The icon is chosen from selected, so setSelected shows at the next bind.
        imageView.setImageDrawable(this.selected ? this.selectedIcon : this.unselectedIcon);
    }
}
