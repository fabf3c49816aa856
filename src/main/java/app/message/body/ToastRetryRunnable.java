package app.message.body;

import com.garrobex.common.ui.content.ActionableToastBar;

/**
 * A runnable that dismisses the given toast bar by calling dismiss with true and 1.
 */
public final class ToastRetryRunnable implements Runnable {
    public final ActionableToastBar toastBar;

    public ToastRetryRunnable(ActionableToastBar toastBar) {
        this.toastBar = toastBar;
    }

    @Override
    public final void run() {
        this.toastBar.dismiss(true, 1);
    }
}
