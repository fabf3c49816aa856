/*
 * Reads the credentials the user typed into a CredentialsDialog when its submit button is pressed.
 * It stores them in the callback's CredentialsState, reloads the web view and shows the progress
 * spinner.
 */
package adal.ui;

import android.content.DialogInterface;
import android.text.Editable;

import lib.crypto.secure.text.SecureChars;

import java.util.Arrays;

public final class SubmitClickListener implements DialogInterface.OnClickListener {
    public final CredentialsDialog dialog;
    public final CredentialsDialog.Callback callback;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        CredentialsDialog.Callback callback = this.callback;
        String username = dialog.usernameField.getText().toString();
        Editable text = dialog.passwordField.getText();
        int length = text.length();
        char[] chars = new char[length];
        // The password is copied out of the Editable into a char array, so it is never turned into
        // a String here.
        text.getChars(0, text.length(), chars, 0);
        SecureChars password = new SecureChars(chars);
        // Wipe the temporary plain copy of the password.
        Arrays.fill(chars, 0, length, (char) 0);
        String domain = dialog.domainField.getText().toString();
        // The callback must be a CredentialsCallback; any other type throws ClassCastException.
        CredentialsCallback submitCallback = (CredentialsCallback) callback;
        CredentialsState state = submitCallback.state;
        state.username = username;
        state.password = password;
        state.domain = domain;
        submitCallback.webView.reload();
        submitCallback.state.host.showProgressSpinner(true);
    }

    public SubmitClickListener(CredentialsDialog dialog, CredentialsDialog.Callback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }
}
