/*
 * Creates a CoordinatorLayout with no attribute set, paired with CoordinatorLayout.LayoutParams so
 * children get params that layout understands.
 */
package b.c.c.layout;

import android.content.Context;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class CoordinatorLayoutFactory implements ViewFactory {
    @Override
    public ViewGroup createView(Context context) {
        return new CoordinatorLayout(context, null);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        return new CoordinatorLayout.LayoutParams(width, height);
    }
}
