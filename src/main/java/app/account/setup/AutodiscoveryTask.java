/*
 * Runs autodiscovery off the main thread and hands valid results to the account manager, which is
 * given the fragment's credentials listener. An invalid result, handled back on the main thread,
 * shows an SSL or failure dialog; on a non-SSL failure it also moves the activity to manual setup,
 * passing the known values along. The task reaches the fragment only through setupFragment, which
 * must be set before execution. Any result is then stored on the fragment, and the link is dropped
 * at the end so the task no longer touches it.
 */
package app.account.setup;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import app.gcs2.AppLog;

import com.garrobex.account.AccountManager;
import com.garrobex.ui.account.AccountSettingsActivity;
import com.garrobex.ui.account.AccountSettingsBaseFragment;
import com.solmetro.utils.Application;

import email.autodiscover.GemsAutoDiscover;

/*
    Reads the autodiscovery result and updates the account when it is valid,
    otherwise switches to the manual account setup.
 */
public class AutodiscoveryTask extends AsyncTask<AutodiscoveryParams, Void, AutodiscoveryResult> {

    /**
     * Tag used for every log message from this task.
     */
    public static final String LOG_TAG = AutodiscoveryTask.class.getSimpleName();

    /**
     * Copied from the params in doInBackground and reused by onPostExecute when forwarding values
     * to manual setup; null until the task runs.
     */
    public String password = null;
    /**
     * Copied from the params; a non-zero value is forwarded to manual setup, while zero is left
     * out of the bundle.
     */
    public int authMode;

    /**
     * Cleared by onCancelled, at the end of onPostExecute and by the fragment's onDestroy, so
     * every use here checks it for null.
     */
    @SuppressLint("StaticFieldLeak")
    public AccountSetupFragment setupFragment;

    /**
     * Only the first params entry is read; with no params the result is null, and onPostExecute
     * then only unlinks the fragment.
     */
    @Override
    public AutodiscoveryResult doInBackground(AutodiscoveryParams... autodiscoveryParams) {
        if (autodiscoveryParams.length < 1) {
            AppLog.logInfoMessage(this, LOG_TAG, "AutodiscoveryTask called with incorrect params.");
            return null;
        }
        password = autodiscoveryParams[0].password;
        authMode = autodiscoveryParams[0].authMode;

        // Get the result of the auto-discovery process
        Bundle autodiscoveryBundle = GemsAutoDiscover.getAutoDiscoverBundle();
        // The default is returned for a missing key or a null value, so these three fields are
        // never null.
        final String username = autodiscoveryBundle.getString("Username", "");
        final String domain = autodiscoveryBundle.getString("Domain", "");
        final String server = autodiscoveryBundle.getString("Server", "");
        // A missing key reads as false.
        final boolean hasSSLError = autodiscoveryBundle.getBoolean("SSLError");
        // Example: a bundle with Username set but an empty Server gives valid false, which leads
        // to manual setup in onPostExecute.
        boolean valid = !autodiscoveryBundle.isEmpty() && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(server);

        AutodiscoveryResult autodiscoveryResult = new AutodiscoveryResult(username, domain, server, valid, hasSSLError);
        AppLog.logVerboseMessage(this, LOG_TAG, "Autodiscovery result: " + autodiscoveryResult.toString());

        // The outcome of the account update is not in this task's return value; it goes to
        // whatever listener is passed here.
        if (autodiscoveryResult.valid) {
            // The fragment may already have been unlinked by onDestroy().
            AccountManager.CredentialsListener credentialsListener = setupFragment != null ? setupFragment.credentialsListener : null;
            if (credentialsListener != null) {
                AccountManager accountManager = AccountManager.getAccountManager();
                // The UPN and configured user id are passed alongside the discovered username,
                // with the password exactly as given in the params.
                accountManager.updateAccount(
                        com.solmetro.utils.Application.getUpn(),
                        com.solmetro.utils.Application.getConfigUserId(),
                        autodiscoveryResult.username,
                        password,
                        autodiscoveryResult.domain,
                        autodiscoveryResult.server,
                        credentialsListener);
            } else {
                AppLog.logInfoMessage(this, LOG_TAG, "Callback is null! Can't proceed autodiscover result.");
            }
        }

        // Returned whether valid or not; onPostExecute stores it on the fragment either way.
        return autodiscoveryResult;
    }

    /**
     * Runs on the main thread in place of onPostExecute after a cancel; clearing the link means a
     * still-running doInBackground finds no listener to pass on.
     */
    @Override
    public void onCancelled() {
        super.onCancelled();
        setupFragment = null;
        AppLog.logWarningMessage(this, LOG_TAG, "Cancelled Autodiscovery.");
    }

    /**
     * Runs on the main thread; a null result skips straight to unlinking the fragment.
     */
    @Override
    public void onPostExecute(AutodiscoveryResult autodiscoveryResult) {
        if (autodiscoveryResult != null) {
            if (!autodiscoveryResult.valid) {
                AppLog.logInfoMessage(this, LOG_TAG, "Auto discovery failed, switching to manual account setup.");
                if (setupFragment != null) {
                    setupFragment.hideProgressDialog();
                }

                // An SSL failure only shows the certificate dialog and stays on this screen, while
                // other failures also switch to manual setup.
                if (autodiscoveryResult.sslError) {
                    if (setupFragment != null) {
                        setupFragment.showErrorDialog(AccountSettingsBaseFragment.ErrorType.SSLCertNotTrusted, null, null);
                    }
                } else {
                    if (setupFragment != null) {
                        // Show the Auto Discovery Failed error message, but allow the user to
                        // continue the setup using Manual Mode.
                        setupFragment.showErrorDialog(AccountSettingsBaseFragment.ErrorType.AutodiscoveryFailed, null, null);
                    }

                    if (setupFragment != null) {
                        // If the task has been cancelled, don't change the setup mode.
                        if (!isCancelled()) {
                            Bundle dataBundle = new Bundle();

                            // Prefers the UPN, then the configured user id, then an empty string,
                            // the same order the fragment's credentials callback uses.
                            String username = com.solmetro.utils.Application.getUpn();
                            if (TextUtils.isEmpty(username)) {
                                username = com.solmetro.utils.Application.getConfigUserId();
                            }
                            username = username != null ? username : "";
                            dataBundle.putString("username", username);

                            dataBundle.putString("password", password);
                            // These are the discovered values, empty strings when autodiscovery
                            // found none.
                            dataBundle.putString("domain", autodiscoveryResult.domain);
                            dataBundle.putString("server", autodiscoveryResult.server);
                            if (authMode != 0) {
                                dataBundle.putInt("authMode", authMode);
                            }
                            dataBundle.putBoolean("initialSetup", true);

                            AccountSettingsActivity activity = (AccountSettingsActivity) setupFragment.getActivity();
                            activity.changeSetupMode(AccountSettingsActivity.SetupMode.Manual, dataBundle);
                        }
                    } else {
                        AppLog.logInfoMessage(this, LOG_TAG, "Can't switch to manual setup mode.");
                    }
                }
            }
            // Read by the fragment's credentials callback for domain and server, which then clears
            // it.
            if (setupFragment != null) {
                setupFragment.autodiscoveryResult = autodiscoveryResult;
            }
        }
        // Cleared unconditionally so this task never touches the fragment after finishing.
        setupFragment = null;
    }
}
