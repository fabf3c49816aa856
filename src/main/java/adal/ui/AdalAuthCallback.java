/*
 * Receives the outcome of the interactive ADAL sign-in that AdalSettingsFragment.acquireToken
 * starts, and drives the fragment from it. A success counts only when the token's displayable id
 * matches AdalManager.getUserName, ignoring case. On a mismatch, cookies and cache are wiped and a
 * fresh prompt is forced. An accepted success clears the stored error flag, saves the user id for
 * later silent requests and reports 0 to the host activity. A cancel either records an error or,
 * after a policy change, restarts the sign-in; any other error goes to showAdalError.
 */
package adal.ui;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.analytics.AppUtils;
import app.gcs2.AppLog;

import com.solmetro.utils.Application;
import com.solmetro.utils.R;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationCancelError;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.PromptBehavior;
import com.microsoft.aad.adal.UserInfo;

public class AdalAuthCallback implements AuthenticationCallback<AuthenticationResult> {
    public final AdalSettingsFragment fragment;

    public AdalAuthCallback(AdalSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(AuthenticationResult authenticationResult) {
        AppLog.logVerboseMessage((Object) this, "AccountAdalSettingFragment", "AuthenticationCallback onExchangeVersionNegotiated");
        UserInfo userInfo = authenticationResult.getUserInfo();
        // A result without user info cannot be matched to the account, so it is reported as an
        // error and nothing is stored.
        if (userInfo == null) {
            AdalSettingsFragment adalSettingsFragment = this.fragment;
            AdalSettingsFragment.showAdalError(adalSettingsFragment, adalSettingsFragment.getString(R.string.adal_ser_info_is_null));
            return;
        }
        String displayableId = userInfo.getDisplayableId();
        String userName = AdalManager.getUserName();
        // An empty id on either side counts as a mismatch; for example "Alice" against "alice"
        // passes, but an empty configured user name never does.
        if (TextUtils.isEmpty(displayableId) || TextUtils.isEmpty(userName) || !displayableId.equalsIgnoreCase(userName)) {
            AdalSettingsFragment adalSettingsFragment2 = this.fragment;
            String string = adalSettingsFragment2.getString(R.string.adal_mismatch_user_id_with_account_user_id);
            AppLog.logInfoMessage((Object) adalSettingsFragment2, "AccountAdalSettingFragment", "Failed to obtain ADAL token: " + string);
            adalSettingsFragment2.hideSpinnerAndReset();
            AppUtils.showToastText(Application.secureContext, adalSettingsFragment2.getString(R.string.account_setup_setting_adal_error) + " " + string, 0);
            AdalManager.getInstance().clearCookiesAndCache();
            // FORCE_PROMPT asks for credentials again instead of reusing a session, after the
            // cache was just cleared.
            adalSettingsFragment2.acquireToken(PromptBehavior.FORCE_PROMPT);
            return;
        }
        AdalSettingsFragment adalSettingsFragment = this.fragment;
        AppLog.logVerboseMessage((Object) adalSettingsFragment, "AccountAdalSettingFragment", "onAdalSuccess");
        AdalManager.setAdalError(false);
        String userId = userInfo.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            // acquireTokenSilently reads this id back under the same key; until it is saved,
            // silent requests pass a null user id.
            AdalPrefs.getPrefs().edit().putString("adalUserId", userId).commit();
        }
        AppUtils.showToast(Application.secureContext, R.string.account_setup_setting_adal_success, 0);
        FragmentActivity activity = adalSettingsFragment.getActivity();
        // The hosting activity must implement ResultHost; any other host throws here, after the
        // success toast was already shown.
        if (!(activity instanceof AdalSettingsFragment.ResultHost)) {
            throw new IllegalStateException();
        }
        ((AdalSettingsFragment.ResultHost) activity).onSetupResult(0);
    }

    @Override
    public void onError(Exception exc) {
        AppLog.logVerboseMessage((Object) this, "AccountAdalSettingFragment", "AuthenticationCallback onError");
        if (exc instanceof AuthenticationCancelError) {
            AppLog.logVerbose("AccountAdalSettingFragment", "ADAL authentication cancelled: " + exc.getMessage());
            // Without a pending policy change, a cancel is only recorded as an ADAL error and the
            // screen is left as it is.
            if (!this.fragment.manager.policyChanged) {
                AdalManager.setAdalError(true);
                return;
            }
            // A policy change cancelled the sign-in: start over with a fresh context.
            this.fragment.hideSpinnerAndReset();
            AppUtils.showToast(Application.secureContext, R.string.adal_settings_changed, 0);
            AdalManager.getInstance().clearCookiesAndCache();
            this.fragment.manager.authContext = null;
            this.fragment.acquireToken(PromptBehavior.Auto);
            // Cleared once the new request has started, so a later cancel is handled as a plain
            // cancel.
            this.fragment.manager.policyChanged = false;
        } else {
            // A null exception still gives the error dialog some text.
            String message = "Unknown error";
            if (exc != null) {
                message = exc.getMessage();
            }
            AdalSettingsFragment.showAdalError(this.fragment, message);
        }
    }
}
