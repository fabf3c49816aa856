/*
 * Stateless listener, shared through instance, that stops a view from running its default
 * long-press handling.
 */
package adal.ui;

import android.view.View;

public final class SuppressLongClick
implements View.OnLongClickListener {
    public static final SuppressLongClick instance = new SuppressLongClick();

    // Consumes every long press.
    @Override
    public final boolean onLongClick(View view) {
        return true;
    }
}
