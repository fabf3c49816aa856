/*
 * Loads the expanded and collapsed drawables and three theme-resolved text colours (normal,
 * selected and secondary) from the given context once. Drawer rows then apply these values when
 * they bind. The values are fixed at construction, so a theme change needs a new instance.
 */
package b.a.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import app.notes.list.AppHelpers;

import com.garrobex.common.ui.R;

public class ColorHandler {
    public final Drawable iconSelected;
    public final Drawable iconNotSelected;
    public final int textColor;
    public final int textColorSelected;
    public final int textColorSecondary;
    public ColorHandler(@NonNull Context context) {
        iconSelected = context.getDrawable(R.drawable.commonui_expanded);
        iconNotSelected = context.getDrawable(R.drawable.commonui_collapsed);
        textColor = AppHelpers.resolveThemeColor(context, R.attr.colorCommonText);
        textColorSelected = AppHelpers.resolveThemeColor(
                context, R.attr.colorCommonTextSelected);
        textColorSecondary = AppHelpers.resolveThemeColor(context,
                R.attr.colorCommonTextSecondary);
    }
}
