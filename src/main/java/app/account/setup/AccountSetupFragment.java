package app.account.setup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.gcs2.AppLog;

import app.analytics.AppUtils;

import com.garrobex.account.AccountManager;
import com.garrobex.ui.account.AccountSettingsActivity;
import com.garrobex.ui.account.AccountSettingsBaseFragment;
import com.garrobex.ui.account.PasswordField;
import com.solmetro.utils.Application;
import com.solmetro.utils.R;

/**
 * Autodiscovery setup screen. It turns the account-update result code into either an error dialog
 * or completion of the initial setup.
 */
public class AccountSetupFragment extends AccountSettingsBaseFragment {

    // Get an instance of the account manager
    public AccountManager accountManager = AccountManager.getAccountManager();
    public AccountManager.CredentialsListener credentialsListener;

    public ManualSetupListener manualSetupListener = null;
    public AutodiscoveryResult autodiscoveryResult;

    public AutodiscoveryTask autodiscoveryTask;

    public int authMode;

    /**
     * A code received while not resumed, replayed later by onResume() when
     * hasPendingCredentialsError is set.
     */
    public int pendingCredentialsError = -1;

    private boolean hasPendingCredentialsError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove any existing account from the device
        accountManager.removeExistingAndroidAccount();

        // AccountManager callback
        credentialsListener = new AccountManager.CredentialsListener() {
            // Always runs on the main looper, because onCredentialsVerified posts here when called
            // from another thread.
            public final void handleCredentialsResult(int errorCode) {
                // Handle the result only while the fragment is resumed, otherwise it is replayed in onResume()
                if (AccountSetupFragment.this.isResumed()) {
                    AppLog.logVerboseMessage(this, "AccountSettingsHandling",
                            "Credentials Callback: errorCode = " + errorCode);
                    hideProgressDialog();

                    // The username comes from the UPN, falling back to the user id, and is never
                    // null. AutodiscoveryTask builds its manual-setup username the same way.
                    String username = Application.getUpn();
                    if (TextUtils.isEmpty(username)) {
                        username = Application.getConfigUserId();
                    }
                    if (username == null) {
                        username = "";
                    }
                    // Empty strings stand in for a missing result or field, so the manual setup
                    // screen never receives null domain or server.
                    String domain = autodiscoveryResult != null && autodiscoveryResult.domain != null
                            ? autodiscoveryResult.domain : "";
                    String server = autodiscoveryResult != null && autodiscoveryResult.server != null
                            ? autodiscoveryResult.server : "";
                    // The password is read from the field at callback time and trimmed, not taken
                    // from the value sent to updateAccount.
                    String password = ((PasswordField) rootView.findViewById(R.id.bb_password_field))
                            .getPasswordEditText().getText().toString().trim();

                    // These values are captured before the result is cleared. onSaveInstanceState() saves them, and
                    // the Manual Setup button forwards them.
                    manualSetupListener = new ManualSetupListener(username, password, domain, server);
                    // Cleared so a later callback cannot reuse this autodiscovery result.
                    autodiscoveryResult = null;

                    // Codes offering Manual Setup map to the retryable types in
                    // isRetryableError(). -1 can only close the activity, and 598 gets no button.
                    switch (errorCode) {
                        case -1:
                            showErrorDialog(ErrorType.AccountManagerError, getString(R.string.tasksnotesui_close_button),
                                    new CloseActivityListener(AccountSetupFragment.this));
                            break;
                        case 401:
                        case 404:
                            showErrorDialog(ErrorType.InvalidCreds, getString(R.string.tasksnotesui_manual_setup_button),
                                    manualSetupListener);
                            break;
                        case 500:
                            showErrorDialog(ErrorType.ServerNotFound, getString(R.string.tasksnotesui_manual_setup_button),
                                    manualSetupListener);
                            break;
                        case 504:
                            showErrorDialog(ErrorType.ConnectionTimeout, getString(R.string.tasksnotesui_manual_setup_button),
                                    manualSetupListener);
                            break;
                        case 598:
                            showErrorDialog(ErrorType.SSLCertNotTrusted, null, null);
                            break;
                        case 599:
                            showErrorDialog(ErrorType.NoNetworkConnection,
                                    getString(R.string.tasksnotesui_manual_setup_button), manualSetupListener);
                            break;
                        // Any code not listed above is treated as accepted credentials.
                        default:
                            // Credentials accepted: finish the initial setup
                            try {
                                // The flag is written before the toast and finish(), so it stays
                                // set even if a later step throws.
                                SetupPreferences.getInstance().setInitialSetupComplete(true);
                                AppUtils.showToastText(Application.secureContext,
                                        getString(R.string.tasksnotesui_account_settings_saved), 1);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            } catch (IllegalStateException e) {
                                AppLog.logError(this, "AccountSettingsHandling", "Error getting resources", e);
                            }
                            break;
                    }
                } else {
                    AppLog.logVerboseMessage(this, "AccountSettingsHandling",
                            "Credentials Callback not resumed, it will be restored later");
                    // Kept until onResume() replays it through onCredentialsVerified.
                    pendingCredentialsError = errorCode;
                    hasPendingCredentialsError = true;
                }
            }

            @Override
            public void onCredentialsVerified(final int errorCode) {
                Looper mainLooper = Looper.getMainLooper();
                if (mainLooper != Looper.myLooper()) {
                    new Handler(mainLooper).post(() -> handleCredentialsResult(errorCode));
                } else {
                    handleCredentialsResult(errorCode);
                }
            }
        };
    }

    @Override
    public void restoreErrorDialog(Bundle savedInstanceState) {
        // Uses the same keys that onSaveInstanceState() writes.
        errorType = (ErrorType) savedInstanceState.getSerializable("errorDialogKey");

        // If onSaveInstanceState() skipped the fields, these reads yield null and the listener forwards nulls.
        if (isRetryableError()) {
            // Get the settings values from the saved bundle.
            String username = savedInstanceState.getString("username");
            String domain = savedInstanceState.getString("domain");
            String server = savedInstanceState.getString("server");

            // Restore the click listeners, and show the dialog. With no password the listener
            // reads it from the password field when tapped.
            manualSetupListener = new ManualSetupListener(username, null, domain, server);

            showErrorDialog(errorType, getString(R.string.tasksnotesui_manual_setup_button), manualSetupListener);
        } else if (errorType == ErrorType.AccountManagerError) {
            showErrorDialog(ErrorType.AccountManagerError, getString(R.string.tasksnotesui_close_button),
                    new CloseActivityListener(this));
        } else if (errorType != ErrorType.None) {
            // Display non-retryable error dialog
            showErrorDialog(errorType, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dialog state is restored before inflation so the progress and error dialogs come back
        // with the view.
        restoreDialogState(savedInstanceState);
        // Inflate the custom autodiscovery layout
        rootView = inflater.inflate(R.layout.bb_account_autodiscovery_fragment, container, false);

        // Restore the setting values that were saved in the Activity
        Bundle args = this.getArguments();
        // Without arguments the email field stays empty and the Save button gets no click
        // listener.
        if (args != null) {
            // Populate the Email address field
            setFieldText(R.id.bb_ad_email_field, args.getString("username", ""));

            // Call focus on the password edit text
            rootView.findViewById(R.id.bb_password_field).requestFocus();

            // Authentication mode passed in the arguments
            authMode = args.getInt("authMode", 0);

            // Set the Save button click listener
            View saveButton = rootView.findViewById(R.id.bb_account_settings_save);
            saveButton.setOnClickListener(new PasswordSaveClickListener(this));

            // A non-zero authMode needs no password, so the screen is hidden and Save fires
            // immediately without user input.
            if (authMode != 0) {

                // Password is not needed for this authentication mode
                PasswordField passwordField = rootView.findViewById(R.id.bb_password_field);
                EditText passwordText = passwordField.getPasswordEditText();
                passwordText.setHint(R.string.tasksnotesui_account_setup_password_not_needed_cert_default_value);
                passwordText.setFocusable(false);

                // Handle clicks on the disabled password field
                passwordText.setOnClickListener(new KerberosPromptClickListener(this));

                rootView.setVisibility(View.GONE);
                saveButton.callOnClick();
            }
        }

        return rootView;
    }

    /**
     * Only these errors offer Manual Setup and keep field values across recreation.
     * AutodiscoveryFailed and SSLCertNotTrusted do not.
     */
    public final boolean isRetryableError() {
        return errorType == ErrorType.InvalidCreds ||
                errorType == ErrorType.NoNetworkConnection ||
                errorType == ErrorType.ServerNotFound ||
                errorType == ErrorType.ConnectionTimeout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task is cancelled and unlinked so it neither shows dialogs on this fragment nor
        // switches the setup mode after it.
        if (autodiscoveryTask != null) {
            autodiscoveryTask.cancel(true);
            autodiscoveryTask.setupFragment = null;
            autodiscoveryTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays a result that arrived while not resumed, then clears the marker.
        if (hasPendingCredentialsError) {
            hasPendingCredentialsError = false;
            credentialsListener.onCredentialsVerified(pendingCredentialsError);
            pendingCredentialsError = -1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (progressDialog != null) {
            outState.putBoolean("progressDialogOpen", true);
        }

        // Save the error dialog state
        outState.putSerializable("errorDialogKey", errorType);

        // Field values go into the saved state only when a retryable dialog may need them. The
        // password stays out: the restored password field holds it.
        if (isRetryableError() && manualSetupListener != null) {
            // Save the settings values from the Activity:
            outState.putString("username", manualSetupListener.username);
            outState.putString("domain", manualSetupListener.domain);
            outState.putString("server", manualSetupListener.server);
        }
    }

    /**
     * Switches the activity to the Manual Setup mode. Values entered on the Autodiscovery screen
     * are passed to the Manual Setup fragment.
     */
    public class ManualSetupListener implements DialogInterface.OnClickListener {

        public String username;

        public String password;

        public String domain;

        public String server;

        public ManualSetupListener(String username, String password, String domain, String server) {
            this.username = username;
            this.password = password;
            this.domain = domain;
            this.server = server;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            AccountSettingsActivity activity = (AccountSettingsActivity) getActivity();
            Bundle dataBundle = new Bundle();

            dataBundle.putString("username", username);
            dataBundle.putString("password", password != null ? password : ((PasswordField) rootView
                    .findViewById(R.id.bb_password_field)).getPasswordEditText().getText().toString().trim());
            dataBundle.putString("domain", domain);
            dataBundle.putString("server", server);
            if (authMode != 0) {
                dataBundle.putInt("authMode", authMode);
            }
            dataBundle.putBoolean("initialSetup", true);

            if (activity != null) {
                activity.changeSetupMode(AccountSettingsActivity.SetupMode.Manual, dataBundle);
            }
        }
    }
}
