/*
 * Builds the content view of a credentials prompt: it inflates the dialog layout with no parent,
 * finds the username, password and domain edit fields and fills them from the constructor
 * arguments. The fields stay public so a submit listener can read back what the user typed.
 */
package adal.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solmetro.gd.widget.GDEditText;
import com.solmetro.utils.R;

import app.artifex.AsStringHelper;

import lib.crypto.secure.text.SecureChars;

public final class CredentialsDialog {
    public final Context context;
    @SuppressLint("InflateParams")
    public final View dialogView;
    public final GDEditText usernameField;
    public final GDEditText passwordField;
    public final GDEditText domainField;

    public CredentialsDialog(Context context, String username, SecureChars password, String domain) {
        this.context = context;
        dialogView = LayoutInflater.from(context).inflate(R.layout.adal_credentials_dialog, null);
        GDEditText usernameField = (GDEditText) dialogView.findViewById(R.id.adal_credentials_username);
        usernameField.setText(username);
        this.usernameField = usernameField;
        GDEditText passwordField = (GDEditText) dialogView.findViewById(R.id.adal_credentials_password);
        // The SecureChars password is turned into a plain string only to fill this field.
        passwordField.setText(AsStringHelper.asString(password));
        this.passwordField = passwordField;
        GDEditText domainField = (GDEditText) dialogView.findViewById(R.id.adal_credentials_domain);
        domainField.setText(domain);
        this.domainField = domainField;
    }

    /**
     * Empty marker type; the submit listener casts it to CredentialsCallback.
     */
    public interface Callback {}
}
