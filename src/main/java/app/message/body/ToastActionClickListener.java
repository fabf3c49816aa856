package app.message.body;

import android.view.View;

import com.garrobex.common.ui.content.ActionableToastBar;

/**
 * A click listener that dismisses the given toast bar, passing true and 2 to dismiss, whatever
 * view was clicked.
 */
public final class ToastActionClickListener implements View.OnClickListener {
    public final ActionableToastBar toastBar;

    public ToastActionClickListener(ActionableToastBar toastBar) {
        this.toastBar = toastBar;
    }

    @Override
    public final void onClick(View view) {
        this.toastBar.dismiss(true, 2);
    }
}
