/*
 * Shows a credentials dialog over a web view for a SecureWebViewClient, filled in with the
 * client's stored user name, password and domain. Its single confirm button goes through
 * CredentialsConfirmListener to a CredentialsDialogListener for the client. If the web view is not
 * attached nothing happens, and the dialog is tied to the web view's attachment after that.
 */
package adal.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import com.solmetro.utils.R;

public final class CredentialsDialogTask
implements Runnable {
    public final SecureWebViewClient client;
    public final WebView webView;

    public CredentialsDialogTask(SecureWebViewClient secureWebViewClient, WebView webView) {
        this.client = secureWebViewClient;
        this.webView = webView;
    }

    @Override
    public final void run() {
        SecureWebViewClient client = this.client;
        WebView webView = this.webView;
        CredentialsDialogListener listener = new CredentialsDialogListener(client, webView);
        // A detached web view has no window to host the dialog, so the task does nothing.
        if (webView.isAttachedToWindow()) {
            Context context = webView.getContext();
            CredentialsDialogView dialogView = new CredentialsDialogView(context, client.username, client.password,
                    client.domain);
            Context dialogContext = dialogView.context;
            // Because the dialog is not cancelable, back presses and outside taps do not close it;
            // only the confirm button or a detach does.
            Dialog dialog = new AlertDialog.Builder(dialogContext).setTitle(R.string.adal_credentials_dialog_title)
                    .setView(dialogView.view)
                    .setPositiveButton(android.R.string.yes, new CredentialsConfirmListener(dialogView, listener))
                    .setCancelable(false)
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            // The web view may have been detached while the dialog was shown; otherwise dismiss it on detach.
            if (!webView.isAttachedToWindow()) {
                dialog.dismiss();
            } else {
                webView.addOnAttachStateChangeListener(new DialogDetachListener(webView, dialog));
            }
        }
    }
}
