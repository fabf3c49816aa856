/*
 * Supplies a DragLayout as the container; RelativeLayout.LayoutParams fit it because DragLayout
 * extends RelativeLayout through BaseDragLayout.
 */
package b.c.c.layout;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class RelativeLayoutFactory implements ViewFactory {
    @Override
    public ViewGroup createView(Context context) {
        return new DragLayout(context);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }
}
