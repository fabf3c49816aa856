/*
 * Creates a container view and layout params of the type it accepts.
 */
package b.c.c.layout;

import android.content.Context;
import android.view.ViewGroup;

public interface ViewFactory {

    public ViewGroup createView(Context context);

    public ViewGroup.LayoutParams createLayoutParams(int width, int height);
}
