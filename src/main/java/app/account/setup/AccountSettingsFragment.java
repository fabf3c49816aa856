/*
 * Runs the manual account form. onCreateView fills the fields from the arguments once. save checks
 * the input and hands it to the account manager on a background thread. The manager's result code
 * comes back through credentialsListener to handleCredentialsResult on the main thread. A mapped
 * failure code shows an error and leaves the form open, -1 shows a dialog whose button closes the
 * activity, and any other code ends setup. authMode, read from the arguments, decides whether an
 * empty password is accepted.
 */
package app.account.setup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.analytics.AppUtils;

import com.garrobex.account.AccountManager;
import com.garrobex.ui.account.AccountSettingsBaseFragment;
import com.garrobex.ui.account.PasswordField;
import com.solmetro.utils.Application;
import com.solmetro.utils.R;

/**
 * Manual setup screen: user name, password, domain and server as entered, checked against the
 * server by the account manager; the result code becomes an error dialog or ends the setup.
 */
public class AccountSettingsFragment extends AccountSettingsBaseFragment {

    public AccountManager accountManager = AccountManager.getAccountManager();
    public int authMode;

    /**
     * save starts updateAccount on a thread-pool thread, so this result may arrive off the main
     * thread. It is re-posted to the main looper because handleCredentialsResult touches dialogs
     * and the activity.
     */
    public final AccountManager.CredentialsListener credentialsListener = errorCode -> {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> handleCredentialsResult(errorCode));
        } else {
            handleCredentialsResult(errorCode);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        restoreDialogState(savedInstanceState);
        rootView = inflater.inflate(R.layout.bb_account_settings_fragment, container, false);

        Bundle args = getArguments();
        // The fields are filled only on first creation, so after a recreation the restored field
        // contents are kept rather than overwritten by the arguments. A missing key gives empty
        // text.
        if (args != null && savedInstanceState == null) {
            setFieldText(R.id.bb_username_field, args.getString("username", ""));
            setFieldText(R.id.bb_domain_field, args.getString("domain", ""));
            setFieldText(R.id.bb_server_field, args.getString("server", ""));
            passwordField().getPasswordEditText().setText(args.getString("password", ""));
        }
        // Unlike the fields, authMode is read on every creation, and it is 0 when there are no
        // arguments. Any non-zero mode means no password is typed: the field shows a hint and
        // cannot take focus.
        authMode = args != null ? args.getInt("authMode", 0) : 0;
        if (authMode != 0) {
            passwordField().getPasswordEditText().setHint(R.string.tasksnotesui_account_setup_password_not_needed_cert_default_value);
            passwordField().getPasswordEditText().setFocusable(false);
        }
        rootView.findViewById(R.id.bb_account_settings_save).setOnClickListener(view -> save());
        return rootView;
    }

    public PasswordField passwordField() {
        return rootView.findViewById(R.id.bb_password_field);
    }

    /**
     * User name and server are needed, and a password unless the sign-in mode needs none.
     */
    public void save() {
        final String username = getFieldText(R.id.bb_username_field);
        final String domain = getFieldText(R.id.bb_domain_field);
        final String server = getFieldText(R.id.bb_server_field);
        final String password = passwordField().getPasswordEditText().getText().toString().trim();
        // Domain may be empty. For example, authMode 1 with user and server filled and no password
        // passes, while authMode 0 with the same input shows MissingCreds and sends nothing.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(server) || (authMode == 0 && TextUtils.isEmpty(password))) {
            showError(ErrorType.MissingCreds);
            return;
        }
        AppUtils.hideKeyboard(getActivity());
        // The progress dialog stays until handleCredentialsResult hides it, which is the first
        // thing it does for every code.
        showProgressDialog();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> accountManager.updateAccount(Application.getUpn(),
                Application.getConfigUserId(), username, password, domain, server, credentialsListener));
    }

    public void handleCredentialsResult(int errorCode) {
        hideProgressDialog();
        // 401 and 404 both map to invalid credentials. Each mapped failure keeps the form open for
        // another try.
        switch (errorCode) {
            case -1:
                showErrorDialog(ErrorType.AccountManagerError, getString(R.string.tasksnotesui_close_button),
                        new CloseActivityListener(this));
                break;
            case 401:
            case 404:
                showError(ErrorType.InvalidCreds);
                break;
            case 500:
                showError(ErrorType.ServerNotFound);
                break;
            case 504:
                showError(ErrorType.ConnectionTimeout);
                break;
            case 598:
                showError(ErrorType.SSLCertNotTrusted);
                break;
            case 599:
                showError(ErrorType.NoNetworkConnection);
                break;
            // Every code not listed above is taken as success. Setup is marked complete even if
            // the fragment is detached, but the toast and finish need an activity.
            default:
                SetupPreferences.getInstance().setInitialSetupComplete(true);
                if (getActivity() != null) {
                    AppUtils.showToast(getActivity(), R.string.tasksnotesui_account_settings_saved, 1);
                    getActivity().finish();
                }
                break;
        }
    }
}
