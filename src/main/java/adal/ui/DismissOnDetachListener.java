/*
 * Dismisses a dialog as soon as a given view is detached from its window; attaching does nothing.
 */
package adal.ui;

import android.app.Dialog;
import android.view.View;

public final class DismissOnDetachListener implements View.OnAttachStateChangeListener {
    public final View view;
    public final Dialog dialog;

    public DismissOnDetachListener(View view, Dialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onViewDetachedFromWindow(View detachedView) {
        // Unregisters first so a later detach of the same view cannot dismiss the dialog again.
        view.removeOnAttachStateChangeListener(this);
        dialog.dismiss();
    }

    @Override
    public void onViewAttachedToWindow(View attachedView) {
    }
}
