/*
 * Holds a pair of drawables for the selected and unselected states. They are copied from a builder
 * whose public fields the caller sets directly. The constructor does not read the builder's
 * context.
 */
package b.a.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class DrawerIcons {
    public final Drawable iconSelected;
    public final Drawable iconNotSelected;

    public static class IconsBuilder{
        public Context context;
        public Drawable iconSelected;
        public Drawable iconNotSelected;

        public IconsBuilder(Context context) {
            this.context = context;
        }
    }

    public DrawerIcons(@NonNull IconsBuilder builder) {
        iconSelected = builder.iconSelected;
        iconNotSelected = builder.iconNotSelected;
    }

}
