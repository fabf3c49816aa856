/*
 * Holds one Exchange login in two layers: committed credentials, and a pending set staged by
 * update. While mIsUpdating is true, every getter answers from the pending set, in the format
 * chosen by mPendingLoginMode. tryNextLoginMode moves through UPN, SMTP and down-level formats
 * after each failed check. commitPendingCredentials promotes the working format, and
 * discardPendingCredentials drops the pending set. The committed password is normally kept only as
 * a Secret and is revealed into mPassword just for the length of
 * performActionWithRevealedPassword.
 */
package com.garrobex.account;

import com.google.gson.annotations.SerializedName;
import android.text.TextUtils;

import app.gcs2.AppConstants;
import app.gcs2.AppLog;

import com.solmetro.utils.GWAccount;

import util.secure.Secret;

public final class ExchangeAccount {

    public enum LoginMode {
        /**
         * Each serialized name matches its constant's own name.
         */
        @SerializedName("UPN")UPN,
        @SerializedName("SMTP") SMTP,
        @SerializedName("DOWN_LEVEL")DOWN_LEVEL
    }

    public static final String GW_ACCOUNT_NAME = "GWAccount";

    private String mUsername;
    private String mPassword;
    private String mDomain;
    private String mServer;
    /**
     * The committed password. mPassword is expected to be null except while
     * performActionWithRevealedPassword is running or straight after a commit.
     */
    private Secret mSecurePassword;
    private boolean mEnabled;
    /**
     * Transient, so it is left out of the serialized state and rebuilt lazily by getGWAccount.
     */
    private transient GWAccount mGWAccount;

    private String mAccountManagerName;

    /**
     * These fields are meaningful only while mIsUpdating is true. They are not cleared on commit,
     * except the password, which securePassword clears later.
     */
    private String mPendingUPN;
    private String mPendingSMTP;
    private String mPendingDLUsername;
    private String mPendingPassword;
    private String mPendingDomain;
    private String mPendingServer;
    private LoginMode mPendingLoginMode;
    private boolean mIsUpdating;                        // state = updating (pending credentials)

    private static final String LOG_TAG = ExchangeAccount.class.getSimpleName();

    public ExchangeAccount() {
    }

    /**
     * With no Secret stored, mPassword is left as it is. Otherwise the Secret's characters are
     * copied into mPassword, and the temporary builder is emptied.
     */
    private void revealPassword() {
        if (mSecurePassword == null) {
            return;
        }

        StringBuilder unsecurePassword = new StringBuilder();
        mSecurePassword.writeTo(unsecurePassword::append);

        mPassword = unsecurePassword.toString();
        unsecurePassword.setLength(0);
    }

    // update credentials
    public void commitPendingCredentials() {
        // Relies on update having set mPendingLoginMode. The username comes from the field of the
        // format that last passed the check.
        if (mIsUpdating) {
            AppLog.e(this, LOG_TAG, "Login successful, committing pending credentials");

            switch (mPendingLoginMode) {
                case UPN:
                    AppLog.e(this, LOG_TAG, "Using UPN format");
                    mUsername = mPendingUPN;
                    break;

                case SMTP:
                    AppLog.e(this, LOG_TAG, "Using SMTP format");
                    mUsername = mPendingSMTP;
                    break;

                case DOWN_LEVEL:
                    AppLog.e(this, LOG_TAG, "Using Down Level format");
                    mUsername = mPendingDLUsername;
                    break;
            }

            mPassword = mPendingPassword;

            if (mPendingPassword != null) {
                // A null pending password leaves the old Secret in place, while mPassword becomes
                // null.
                mSecurePassword = new Secret(mPendingPassword.toCharArray());
            }

            // Matches getDomain: only the down-level format carries a domain, so the committed
            // domain is empty for UPN and SMTP.
            if (mPendingLoginMode == LoginMode.DOWN_LEVEL) {
                mDomain = mPendingDomain;
            } else {
                mDomain = "";
            }

            mServer = mPendingServer;
            mIsUpdating = false;
        }
    }

    /**
     * The pending login mode is kept, but it is no longer read once mIsUpdating is false.
     */
    public void discardPendingCredentials() {
        if (mIsUpdating) {
            AppLog.e(this, LOG_TAG, "Discarding pending credentials");

            mPendingUPN = null;
            mPendingSMTP = null;
            mPendingDLUsername = null;
            mPendingPassword = null;
            mPendingDomain = null;
            mPendingServer = null;

            mIsUpdating = false;
        }
    }

    /**
     * The new account starts in the updating state and disabled, because mEnabled defaults to
     * false until a successful check enables it.
     */
    public ExchangeAccount(String accountManagerName, String upn, String smtp, String dlUsername, String password, String domain, String server) {
        mAccountManagerName = accountManagerName;
        update(upn, smtp, dlUsername, password, domain, server);
    }

    public void enable(boolean value) {
        mEnabled = value;
    }

    public String getAccountManagerName() {
        return mAccountManagerName;
    }

    public String getDomain() {
        // Uses the same domain rule as commitPendingCredentials, so the value tested is the value
        // that gets stored.
        if (mIsUpdating) {
            if (mPendingLoginMode == LoginMode.DOWN_LEVEL) {
                return mPendingDomain;
            }

            // The pending domain will be set to "" when committing on success
            return "";
        }

        return mDomain;
    }

    public GWAccount getGWAccount() {
        if (mGWAccount == null) {
            mGWAccount = new GWAccount(GW_ACCOUNT_NAME, AppConstants.accountType);
        }
        return mGWAccount;
    }

    /**
     * While updating, each call returns a new Secret built from the pending password. Otherwise it
     * returns the stored Secret, which may be null.
     */
    public Secret getPassword() {
        if (mIsUpdating) {
            if (mPendingPassword != null) {
                return new Secret(mPendingPassword.toCharArray());
            }
        }
        return mSecurePassword;
    }

    public String getServer() {
        return (mIsUpdating) ? mPendingServer : mServer;
    }

    public String getUsername() {
        if (mIsUpdating) {
            switch (mPendingLoginMode) {
                case UPN:
                    return mPendingUPN;

                case SMTP:
                    return mPendingSMTP;

                case DOWN_LEVEL:
                    return mPendingDLUsername;

                default:
                    return "";
            }
        }

        return mUsername;
    }

    public boolean isDisabled() {
        return !mEnabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * The finally block re-secures the password even when the task throws.
     */
    public void performActionWithRevealedPassword(Runnable task) {
        try {
            revealPassword();
            task.run();
        } finally {
            securePassword();
        }
    }

    public void securePassword() {
        if (mPassword != null) {
            mSecurePassword = new Secret(mPassword.toCharArray());
            mPassword = null;

            // While an update is pending, the pending password is kept so the retries can still
            // build credentials.
            if (!mIsUpdating) {
                mPendingPassword = null;
            }
        }
    }

    /**
     * Returns false and changes nothing when no update is pending.
     */
    public boolean tryNextLoginMode() {
        if (mIsUpdating) {
            if (mPendingLoginMode == LoginMode.UPN) {

                // In UPN mode the UPN is non-empty, because update chooses UPN only then. For
                // example, UPN "a@x", SMTP "a@x" and a down-level name give DOWN_LEVEL next, and a
                // second failure ends the sequence.
                if (mPendingSMTP != null && !mPendingUPN.equals(mPendingSMTP)) // UPN == SMTP, skip SMTP and go to Down Level mode
                {
                    AppLog.e(this, LOG_TAG, "UPN failed, trying SMTP format");

                    // Try using SMTP if we didn't already do so
                    mPendingLoginMode = LoginMode.SMTP;
                    return true;
                } else if (mPendingDLUsername != null) {
                    AppLog.e(this, LOG_TAG, "UPN failed, trying Down Level format");

                    // try Down Level
                    mPendingLoginMode = LoginMode.DOWN_LEVEL;
                    return true;
                }
            } else if (mPendingLoginMode == LoginMode.SMTP) {
                if (mPendingDLUsername != null) {
                    AppLog.e(this, LOG_TAG, "SMTP failed, trying Down Level format");

                    // try Down Level
                    mPendingLoginMode = LoginMode.DOWN_LEVEL;
                    return true;
                }
            }

            // we have exhausted all login methods, failed
            AppLog.e(this, LOG_TAG, "Exhausted all login formats, credentials are invalid");

            // Disabling the account after the last failure keeps it from being treated as a valid
            // login.
            discardPendingCredentials();
            enable(false);
        }

        return false;
    }

    public void update(String upn, String smtp, String dlUserName, String password, String domain, String server) {
        LoginMode newLoginMode;

        AppLog.e(this, LOG_TAG, "Update exchange account");
        mPendingUPN = upn;
        mPendingSMTP = smtp;
        mPendingDLUsername = dlUserName;
        mPendingPassword = password;
        mPendingDomain = domain;

        // A null server leaves any previous pending server in place.
        if (server != null) {
            // Strip surrounding whitespace
            mPendingServer = server.trim();
        }

        // Try UPN first if it exists, then SMTP, then Down Level
        if (!TextUtils.isEmpty(upn)) {
            AppLog.e(this, LOG_TAG, "Trying UPN format first");
            newLoginMode = LoginMode.UPN;
        } else if (!TextUtils.isEmpty(smtp)) {
            AppLog.e(this, LOG_TAG, "Trying SMTP format first");
            newLoginMode = LoginMode.SMTP;
        } else {
            AppLog.e(this, LOG_TAG, "Trying Down Level format first");
            newLoginMode = LoginMode.DOWN_LEVEL;
        }

        // DOWN_LEVEL is chosen even when the down-level username is null; getUsername then returns
        // null.
        mPendingLoginMode = newLoginMode;
        mIsUpdating = true;
    }
}
