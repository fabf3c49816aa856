/*
 * Setup screen that runs the interactive ADAL sign-in and reports the outcome to its host
 * activity. onResume calls acquireToken, which holds the manager lock while it builds the context
 * and launches the sign-in with AdalAuthCallback. The sign-in activity's result arrives through
 * onActivityResult and is passed on to the context. Failures go through showAdalError, which shows
 * an error dialog and reports -1 to the host. AccountUpdater reports server verification through
 * credentialsListener, and a success there marks setup complete and finishes the activity.
 */
package adal.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.account.setup.CloseActivityListener;
import app.account.setup.SetupPreferences;
import app.analytics.AppUtils;
import app.gcs.policy.PolicyReader;
import app.gcs2.AppLog;

import com.garrobex.account.AccountManager;
import com.garrobex.ui.account.AccountSettingsBaseFragment;
import com.solmetro.utils.Application;
import com.solmetro.utils.R;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.PromptBehavior;

/**
 * Settings screen that obtains an ADAL token for the account. tokenInFlight stops onResume from starting
 * a second request. awaitingResult makes onResume show the progress dialog again after onPause hid it.
 */
public class AdalSettingsFragment extends AccountSettingsBaseFragment {
    public static final int DEFAULT_CODE = 0;
    public boolean awaitingResult = false;
    public final DialogInterface.OnClickListener closeListener = new CloseActivityListener(this);
    /**
     * Built in onCreate and passed to updateAccount by AccountUpdater.
     */
    public AccountManager.CredentialsListener credentialsListener;
    /**
     * The shared AdalManager singleton, set in onCreate.
     */
    public AdalManager manager;
    public boolean tokenInFlight;

    /**
     * Reports a failure: sets the stored error flag, stops the spinner, shows a toast and an error
     * dialog, reports -1 to the host, then wipes cookies and cache. If the host does not implement
     * ResultHost it throws before the cache is cleared.
     */
    public static void showAdalError(AdalSettingsFragment fragment, String message) {
        AdalManager.setAdalError(true);
        fragment.hideSpinnerAndReset();
        String text = fragment.getString(R.string.account_setup_setting_adal_error) + " " + message;
        AppUtils.showToastText(Application.secureContext, text, 0);
        fragment.showErrorDialog(AccountSettingsBaseFragment.ErrorType.AccountSetupSettingAdalError,
                fragment.getString(R.string.tasksnotesui_close_button), fragment.closeListener);
        FragmentActivity activity = fragment.getActivity();
        if (!(activity instanceof ResultHost)) {
            throw new IllegalStateException();
        }
        ((ResultHost) activity).onSetupResult(-1);
        AdalManager.getInstance().clearCookiesAndCache();
        AppLog.logInfoMessage(fragment, "AccountAdalSettingFragment", "Failed to obtain ADAL token: " + message);
    }

    /**
     * tokenInFlight is set first and only onCreate resets it. A request skipped because the activity is
     * finishing, or because the context failed, still blocks later automatic attempts.
     */
    public final void acquireToken(PromptBehavior promptBehavior) {
        this.tokenInFlight = true;
        AdalManager manager = this.manager;
        Activity activity = this.getActivity();
        AdalAuthCallback callback = new AdalAuthCallback(this);
        synchronized (manager.lock) {
            // Nothing starts when the context cannot be built or the activity is gone or
            // finishing, and no error is reported in that case.
            if (manager.ensureAuthContext() && activity != null && !activity.isFinishing()) {
                String appId = manager.getAppId();
                // An empty app id goes to the same callback as a sign-in error and shows the
                // empty-client-id message.
                if (!TextUtils.isEmpty(appId)) {
                    AuthenticationContext authContext = manager.authContext;
                    String resource = PolicyReader.getStringPolicy("O365Resource");
                    String resolvedResource = TextUtils.isEmpty(resource) ? "https://outlook.office365.com" : resource;
                    String redirectUri = PolicyReader.getStringPolicy("O365RedirectURI");
                    authContext.acquireToken(activity, resolvedResource, appId,
                            TextUtils.isEmpty(redirectUri) ? "com.example.work://connect/o365/redirect" : redirectUri,
                            AdalManager.getUserName(), promptBehavior, "nux=1", callback);
                } else {
                    callback.onError(new IllegalArgumentException(activity.getString(R.string.adal_client_id_empty)));
                }
            }
        }
    }

    /**
     * Called on each end state so that onResume does not bring the progress dialog back.
     */
    public final void hideSpinnerAndReset() {
        this.hideProgressDialog();
        this.awaitingResult = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A retained instance is not created again on a configuration change, so tokenInFlight and
        // awaitingResult survive and a rotation does not start a second sign-in.
        setRetainInstance(true);
        this.tokenInFlight = false;
        this.manager = AdalManager.getInstance();
        this.credentialsListener = new AccountManager.CredentialsListener() {
            public final void handleResult(int errorCode) {
                AppLog.logErrorMessage(this, "AccountAdalSettingFragment", "Credentials Callback: errorCode = " + errorCode);
                AdalSettingsFragment.this.hideSpinnerAndReset();
                // Map the verification result to an error; null means the credentials were accepted.
                AccountSettingsBaseFragment.ErrorType errorType;
                // For example, 404 and 500 both show ServerNotFound, while 0 or 200 fall to the
                // default and count as accepted.
                switch (errorCode) {
                    case -1:
                        errorType = AccountSettingsBaseFragment.ErrorType.AccountManagerError;
                        break;
                    case 401:
                        errorType = AccountSettingsBaseFragment.ErrorType.InvalidCreds;
                        break;
                    case 404:
                    case 500:
                        errorType = AccountSettingsBaseFragment.ErrorType.ServerNotFound;
                        break;
                    case 504:
                        errorType = AccountSettingsBaseFragment.ErrorType.ConnectionTimeout;
                        break;
                    case 598:
                        errorType = AccountSettingsBaseFragment.ErrorType.SSLCertNotTrusted;
                        break;
                    case 599:
                        errorType = AccountSettingsBaseFragment.ErrorType.NoNetworkConnection;
                        break;
                    default:
                        errorType = null;
                        break;
                }
                if (errorType != null) {
                    AdalManager.setAdalError(true);
                    AdalSettingsFragment fragment = AdalSettingsFragment.this;
                    fragment.showErrorDialog(errorType, fragment.getString(R.string.tasksnotesui_close_button),
                            AdalSettingsFragment.this.closeListener);
                } else {
                    AdalSettingsFragment fragment = AdalSettingsFragment.this;
                    AdalManager.setAdalError(false);
                    // Setup is marked complete even if the activity is already finishing; the
                    // toast and finish happen only for a live activity, and the toast uses the
                    // long duration (1).
                    SetupPreferences.getInstance().setInitialSetupComplete(true);
                    Activity activity = fragment.getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        AppUtils.showToastText(Application.secureContext,
                                fragment.getString(R.string.tasksnotesui_account_settings_saved), 1);
                        activity.finish();
                    }
                }
            }

            @Override
            public void onCredentialsVerified(int errorCode) {
                // Off the main thread, the result is posted to the main looper, since handling it
                // touches dialogs and the activity; on the main thread it runs at once.
                Looper mainLooper = Looper.getMainLooper();
                if (mainLooper != Looper.myLooper()) {
                    new Handler(mainLooper).post(() -> handleResult(errorCode));
                } else {
                    handleResult(errorCode);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Progress is shown and awaitingResult is set before forwarding, so onResume shows the dialog
        // again if onPause hid it.
        this.showProgressDialog();
        this.awaitingResult = true;
        // Passing the result on lets ADAL finish the sign-in and call AdalAuthCallback.
        AuthenticationContext authContext = this.manager.authContext;
        if (authContext != null) {
            authContext.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        // Restores the dialog state from the bundle and shows any recorded error again before the
        // view is built.
        this.restoreDialogState(bundle);
        AccountSettingsBaseFragment.ErrorType errorType = this.errorType;
        if (errorType != AccountSettingsBaseFragment.ErrorType.None) {
            this.showError(errorType);
        }
        // While a request is in flight no view is returned, so the progress layout is not shown.
        if (this.tokenInFlight) return null;
        View view = layoutInflater.inflate(R.layout.setup_progress_handler, container, false);
        ((TextView) view.findViewById(R.id.progress_text)).setText(R.string.account_setup_setting_adal_msg);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is hidden while the screen is paused; onResume shows it again if
        // awaitingResult is set.
        this.hideProgressDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.awaitingResult) {
            this.showProgressDialog();
        }
        // Only the first resume after onCreate starts a sign-in, and PromptBehavior.Auto lets ADAL
        // reuse a cached session.
        if (this.tokenInFlight) return;
        AppLog.logWarning(this, "AccountAdalSettingFragment acquireToken");
        this.acquireToken(PromptBehavior.Auto);
    }

    @Override
    public void showError(AccountSettingsBaseFragment.ErrorType errorType) {
        this.showErrorDialog(errorType, this.getString(R.string.tasksnotesui_close_button), this.closeListener);
    }

    /**
     * Implemented by the host activity; it receives 0 when sign-in succeeds and -1 when it fails.
     */
    public interface ResultHost {
        void onSetupResult(int resultCode);
    }

}
