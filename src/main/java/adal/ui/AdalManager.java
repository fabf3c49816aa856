/*
 * Process-wide holder of the ADAL authentication context and of the policy-derived app id and
 * authority used to sign in. ensureAuthContext builds the context lazily and also registers a
 * receiver for policy-update broadcasts. That receiver clears the cached app id and authority, and
 * when the authority changes it sets policyChanged and notifies the live context.
 * acquireTokenSilently, the fragment's acquireToken and the receiver hold lock while they use the
 * context or the caches. clearCookiesAndCache wipes web cookies and the app cache directory so the
 * next sign-in starts without a session.
 */
package adal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import app.gcs.policy.PolicyReader;
import app.gcs2.AppLog;
import app.gcs2.StringChecks;
import app.notes.list.AppHelpers;

import com.solmetro.utils.Application;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.AuthenticationSettings;
import com.microsoft.aad.adal.CancelableAuthenticationContext;

import java.io.File;
import java.util.Objects;

public class AdalManager {
    /**
     * The single shared instance, created on the first getInstance call.
     */
    public static AdalManager instance;
    /**
     * Null until ensureAuthContext succeeds; the receiver and the callback's policy-change path
     * set it back to null so the next use rebuilds it.
     */
    public CancelableAuthenticationContext authContext;
    public String cachedAppId;
    public String cachedAuthority;
    /**
     * Held while the context is built or used and while policy updates rewrite the caches.
     */
    public final Object lock = new Object();
    public BroadcastReceiver policyReceiver;
    /**
     * Set when a policy update moves the authority; AdalAuthCallback reads it to turn a cancel
     * into a restart, then clears it.
     */
    public boolean policyChanged = false;

    public AdalManager() {
        // The broker is turned off. The served ADAL has no secured UI facade or connection factory
        // to install; the sign-in runs in the context built by ensureAuthContext.
        AuthenticationSettings.INSTANCE.setUseBroker(false);
    }

    /**
     * The synchronized method and the inner block both lock the class monitor, so only one
     * instance is ever created.
     */
    public static synchronized AdalManager getInstance() {
        AdalManager adalManager;
        synchronized (AdalManager.class) {
            if (instance == null) {
                instance = new AdalManager();
            }
            adalManager = instance;
        }
        return adalManager;
    }

    /**
     * With ExchUserNameFormat on, the user name is the UPN; otherwise it is the configured user
     * id.
     */
    public static String getUserName() {
        return PolicyReader.getBooleanPolicy("ExchUserNameFormat", false) ? Application.getUpn() : Application.getConfigUserId();
    }

    public static void setAdalError(boolean z) {
        // Written with apply, so the flag is saved in the background.
        Application.secureContext.getSharedPreferences("ACCOUNT_PREFS", 0).edit()
                .putBoolean("PREFS_ADAL_ERROR", z).apply();
    }

    /**
     * Returns true when a context exists or was just built. Returns false if building it threw;
     * authContext then stays null and the next call tries again. The receiver is registered at
     * most once, on the first attempt, and stays registered even if building the context then
     * fails.
     */
    public final boolean ensureAuthContext() {
        if (this.authContext == null) {
            try {
                if (this.policyReceiver == null) {
                    this.policyReceiver = new PolicyReceiver();
                    Application.secureContext.registerReceiver(this.policyReceiver,
                            new IntentFilter("com.solmetro.gcs.intents.GD_POLICY_UPDATED"));
                }
                this.authContext = new CancelableAuthenticationContext(
                        Application.secureContext, getAuthority(), false);
            } catch (Exception e2) {
                AppLog.logInfoMessage(AdalManager.class, "adal-ui", "ADAL cannot instantiate mAuthContext!");
                return false;
            }
        }
        return true;
    }

    public final String getAppId() {
        String str;
        // An empty or missing O365AppId policy caches null, so the policy is read again on each
        // call until it holds a value.
        if (TextUtils.isEmpty(this.cachedAppId)) {
            str = PolicyReader.getStringPolicy("O365AppId");
            if (TextUtils.isEmpty(str)) {
                str = null;
            }
            this.cachedAppId = str;
        }
        return this.cachedAppId;
    }

    // Builds the authority URL from the sign-on URL and tenant policies; null if no valid URL results.
    public final String getAuthority() {
        if (TextUtils.isEmpty(this.cachedAuthority)) {
            String str = PolicyReader.getStringPolicy("O365SignOnUrl");
            if (TextUtils.isEmpty(str)) {
                str = "login.microsoftonline.com";
            }
            String str2 = PolicyReader.getStringPolicy("O365TenantId");
            if (TextUtils.isEmpty(str2)) {
                str2 = "common";
            }
            Uri.Builder buildUpon;
            if (StringChecks.isValidUrl(str)) {
                buildUpon = Uri.parse(str).buildUpon();
            } else {
                String str3 = "https://" + str;
                if (!StringChecks.isValidUrl(str3)) {
                    // Returning here leaves the cache empty, so the next call reads the policies
                    // again.
                    return null;
                }
                buildUpon = Uri.parse(str3).buildUpon();
            }
            if (!TextUtils.isEmpty(str2)) {
                buildUpon.appendPath(str2);
            }
            this.cachedAuthority = buildUpon.toString();
        }
        return this.cachedAuthority;
    }

    public void clearCookiesAndCache() {
        File cacheDir = Application.secureContext.getCacheDir();
        AppLog.logWarningFormat(this, "sync", "Clear adal webview cookies and cache %s", (Object) cacheDir);
        // Cookie removal runs asynchronously; CookieDeleteCallback only logs when nothing was
        // removed.
        CookieManager.getInstance().removeAllCookies(new CookieDeleteCallback(this));
        // listFiles returns null when the directory cannot be read, and then nothing is deleted.
        File[] listFiles = cacheDir.listFiles();
        if (listFiles != null) {
            AppLog.logWarningMessage((Object) this, "sync", "Clearing adal cache");
            // Every entry in the cache directory is removed, not only what ADAL wrote.
            for (File delete : listFiles) {
                AppHelpers.deleteRecursively(delete);
            }
        }
    }

    /**
     * Returns an access token without UI. Returns null when the context cannot be built, when the
     * result holds no token, or when the call throws. It runs synchronously under lock, so it
     * blocks the calling thread. The user id saved by AdalAuthCallback picks the cached account.
     */
    public String acquireTokenSilently() {
        String str;
        synchronized (this.lock) {
            if (!ensureAuthContext()) {
                return null;
            }
            try {
                AuthenticationContext authenticationContext = this.authContext;
                String resource = PolicyReader.getStringPolicy("O365Resource");
                AuthenticationResult authenticationResult = authenticationContext
                        .acquireTokenSilentSync(
                                TextUtils.isEmpty(resource) ? "https://outlook.office365.com" : resource,
                                getAppId(),
                                AdalPrefs.getPrefs().getString("adalUserId", null));
                str = authenticationResult.getAccessToken();
                if (str == null || str.isEmpty()) {
                    AppLog.logVerboseFormat(this, "sync",
                            "ADAL acquire token silently error %s", authenticationResult.getErrorDescription());
                    str = null;
                }
            } catch (Exception exception) {
                AppLog.logInfoFormat(this, "sync", "ADAL acquire token silently exception %s", exception.getMessage());
                str = null;
            }
        }
        return str;
    }

    /**
     * Registered by ensureAuthContext for policy-update broadcasts; each callback runs under lock.
     */
    public class PolicyReceiver extends BroadcastReceiver {
        private PolicyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            synchronized (AdalManager.this.lock) {
                // While modern auth stays enabled, only the caches are refreshed; the context is
                // kept, and it is flagged only if the recomputed authority differs.
                if (AppHelpers.isModernAuthEnabled()) {
                    AppLog.logWarningMessage((Object) AdalManager.class, "adal-ui", "ADAL onReceive GD Policy updates!");
                    AdalManager.this.cachedAppId = null;
                    String str = AdalManager.this.cachedAuthority;
                    AdalManager.this.cachedAuthority = null;
                    String str2 = AdalManager.this.getAuthority();
                    // Objects.equals treats two nulls as equal, so an authority that stays
                    // unusable does not count as a change.
                    boolean equals = Objects.equals(str, str2);
                    if (!equals) {
                        AdalManager.this.policyChanged = true;
                        if (AdalManager.this.authContext != null) {
                            AdalManager.this.authContext.onPolicyChanged();
                        }
                    }
                } else {
                    // With modern auth off, the receiver unregisters itself and drops the context
                    // and caches; the next ensureAuthContext registers a new receiver.
                    BroadcastReceiver receiver = AdalManager.this.policyReceiver;
                    if (receiver != null) {
                        Application.secureContext.unregisterReceiver(receiver);
                        AdalManager.this.policyReceiver = null;
                    }
                    AdalManager.this.cachedAppId = null;
                    AdalManager.this.cachedAuthority = null;
                    AdalManager.this.authContext = null;
                }
            }
        }
    }
}
