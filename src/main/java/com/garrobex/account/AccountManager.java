/*
 * Keeps one process-wide manager for the app's single stored Exchange account and the matching
 * Android sync account. updateAccount reuses the first Android account of the app's type, or
 * creates one with a hashed name and turns off automatic sync. It then stores the entered
 * credentials as pending changes on the stored ExchangeAccount and passes that account to
 * CredentialsValidator. The outcome reaches the caller later, through CredentialsListener. The
 * key-value store holds the account under the fixed key "ExchangeAccount", and the password is
 * re-secured after each read or write.
 */
package com.garrobex.account;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import adal.ui.AdalManager;
import app.gcs2.AppConstants;
import app.gcs2.AppLog;
import app.gcs2.GcsAccountUtils;
import app.gcs2.ServiceLocator;
import store.keyvalue.EntryStore;

import com.solmetro.utils.Application;
import com.solmetro.utils.GWAccount;

import java.util.Arrays;

public final class AccountManager {



    /**
     * Starts out marked as registered because callers register each instance right after building
     * it. unregister clears the flag before detaching, so onReceive can use isRegistered to ignore
     * any delivery that arrives after the first one is handled.
     */
    public abstract static class CredentialsReceiver extends BroadcastReceiver {
        private boolean mRegistered = true;

        public boolean isRegistered() {
            return mRegistered;
        }

        public void unregister(Context context) {
            mRegistered = false;
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

    public interface CredentialsListener {
        void onCredentialsVerified(int msgId);
    }

    private static final String LOG_TAG = "AccountManager";

    /**
     * Guards the lazy creation of sAccountManager, so concurrent first calls to getAccountManager
     * still build only one instance.
     */
    final private static Object sLock = new Object();

    private static AccountManager sAccountManager = null;

    /**
     * Only this class's accessors read or write this flag, and nothing here acts on it.
     */
    private boolean mRemoveAllowed = false;

    /**
     * Holds at most one account, always under the key "ExchangeAccount".
     */
    private EntryStore<ExchangeAccount> mAccountStore = ServiceLocator.get(EntryStore.AccountManagerStore.class);

    private AccountManager() {
    }

    /**
     * Registers the Android account with an empty password and no user data. On a
     * SecurityException the listener gets -1 and the ADAL error flag is set. The false return then
     * makes updateAccount call handleAccountNotAdded, so the listener also hears 500.
     */
    private boolean addAndroidSyncAccount(final CredentialsListener listener, final android.accounts.AccountManager accountManager, final Account account) {
        try {
            return accountManager.addAccountExplicitly(account, "", Bundle.EMPTY);
        } catch (SecurityException e) {
            AppLog.logInfoTagged("AccountManager", "Can't add sync account. Device reboot required.", e);
            listener.onCredentialsVerified(-1);
            AdalManager.setAdalError(true);
            return false;
        }
    }

    public static AccountManager getAccountManager() {
        synchronized (sLock) {
            if (sAccountManager == null) {
                sAccountManager = new AccountManager();
            }
            return sAccountManager;
        }
    }

    /**
     * Builds the Android Account from the GWAccount's provider email and type only once, then
     * caches it on the GWAccount. The lock on that object means callers sharing it never build it
     * twice. Returns null when there is no stored account or the app is not authorized.
     */
    public static Account getAndroidAccount() {
        Account account = null;
        final ExchangeAccount eaccount = getAccountManager().getExchangeAccount();
        if (eaccount != null) {
            final GWAccount gwAccount = eaccount.getGWAccount();

            synchronized (gwAccount) {
                if (gwAccount.account == null) {
                    String accountName = GcsAccountUtils.getAccountName(gwAccount.providerEmail, gwAccount.type);
                    gwAccount.account = new Account(accountName, gwAccount.type);
                }
                account = gwAccount.account;
            }
        }
        return account;
    }

    // Returns the first sync account of the app's account type, if any
    private Account getAndroidSyncAccount(final android.accounts.AccountManager accountManager) {
        Account account = null;
        final Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);
        if (accounts.length > 0) {
            AppLog.w(this, "items-sync", "sync account found");
            account = accounts[0];
        }
        return account;
    }

    /**
     * Tells other local receivers of the check-credentials action about code 500, and also calls
     * the listener directly. No VerificationReceiver is registered on this path, because
     * testCredentials is never reached.
     */
    private void handleAccountNotAdded(final CredentialsListener listener) {
        Intent intent = new Intent();
        intent.setAction("com.solmetro.sync.connection.CheckCredentials");
        intent.putExtra("com.solmetro.sync.connection.CredentialsError", 500);
        LocalBroadcastManager.getInstance(Application.secureContext).sendBroadcast(intent);
        listener.onCredentialsVerified(500);
    }

    /**
     * A new account is inserted while it is still in the pending, updating state. An existing
     * account keeps its stored name, so accountName is ignored in that branch, and only its
     * pending fields are replaced. Either way the caller gets the same object that was written to
     * the store.
     */
    private ExchangeAccount saveNewExchangeAccount(String upn, String smtp, String data, String password, String domain, String server, final String accountName) {
        ExchangeAccount exchangeAccount = getExchangeAccount();
        if (exchangeAccount == null) {
            exchangeAccount = new ExchangeAccount(accountName, upn, smtp, data, password, domain, server);

            mAccountStore.insert("ExchangeAccount", exchangeAccount);

            exchangeAccount.securePassword();
        } else {
            exchangeAccount.update(upn, smtp, data, password, domain, server);

            // The lambda needs an effectively final copy, because exchangeAccount is reassigned
            // above.
            final ExchangeAccount finalExchangeAccount = exchangeAccount;
            exchangeAccount.performActionWithRevealedPassword(() -> mAccountStore.update("ExchangeAccount", finalExchangeAccount));
        }
        return exchangeAccount;
    }

    /**
     * Saving first matters: the validator reads the pending username, password, domain and server
     * from the stored object, and its receiver later commits those values.
     */
    private void testCredentials(String upn, String smtp, String data, String password, String domain, String server, CredentialsListener listener, final String accountName) {
        final ExchangeAccount exchangeAccount = saveNewExchangeAccount(upn, smtp, data, password, domain, server, accountName);

        new CredentialsValidator().testCredentials(exchangeAccount, listener);
    }

    public void enableAccount(boolean value) {
        AppLog.e(this, "items-sync", "enableAccount " + value);
        final ExchangeAccount eaccount = getExchangeAccount();

        if (eaccount != null) {
            eaccount.enable(value);

            // The write runs while the password sits in its plain field, and the finally block in
            // performActionWithRevealedPassword secures it again.
            eaccount.performActionWithRevealedPassword(() -> mAccountStore.update("ExchangeAccount", eaccount));
        }
    }

    public ExchangeAccount getExchangeAccount() {

        // Without authorization the secure store cannot be read, so every caller must handle a
        // null account.
        if (!Application.isAuthorized()) {
            AppLog.i(this, "items-sync", "AccountManager: can't read secure storage (not authenticated).");
            return null;
        }

        final ExchangeAccount exchangeAccount = mAccountStore.get("ExchangeAccount");

        if (exchangeAccount != null) {
            // Moves any plain password loaded from the store into a Secret and clears the plain
            // field.
            exchangeAccount.securePassword();
        }

        return exchangeAccount;
    }

    public boolean isAccountRemovalAllowed() {
        return mRemoveAllowed;
    }

    /**
     * Account equality compares name and type. The result is true only when a registered account
     * of the app's type matches the one getAndroidAccount derives.
     */
    public boolean isAndroidAccountCreated() {
        Account syncAccount = getAndroidAccount();
        final Account[] accounts = android.accounts.AccountManager.get(Application.secureContext).getAccountsByType(AppConstants.accountType);

        return Arrays.asList(accounts).contains(syncAccount);
    }

    public void removeExistingAndroidAccount() {
        final android.accounts.AccountManager accountManager = android.accounts.AccountManager.get(Application.secureContext);
        final Account[] accounts = accountManager.getAccountsByType(AppConstants.accountType);

        if (accounts.length > 0) {
            // Only the first account of the app's type is removed, matching getAndroidSyncAccount,
            // which also uses only the first.
            final boolean b = accountManager.removeAccountExplicitly(accounts[0]);
            AppLog.w(AccountManager.class, LOG_TAG, "Removed account successfully: " + b);
        }
    }

    public void setAccountRemovalAllowed(boolean enable) {
        mRemoveAllowed = enable;
    }

    public void updateAccount(final String upn, final String smtp, final String data, final String password, final String domain, final String server, final CredentialsListener listener) {
        AppLog.w(this, "items-sync", "update sync account");

        final android.accounts.AccountManager accountManager = android.accounts.AccountManager.get(Application.secureContext);
        // An existing sync account lends its name to a newly created ExchangeAccount. If the
        // stored account already exists, that name is ignored.
        final Account existingAccount = getAndroidSyncAccount(accountManager);
        if (existingAccount != null) {
            AppLog.w(this, "items-sync", "sync account found");

            testCredentials(upn, smtp, data, password, domain, server, listener, existingAccount.name);
        } else {
            AppLog.w(this, "items-sync", "creating new sync account");

            // No existing account was found, create a new Synk account
            final String accountName = GcsAccountUtils.hashedAccountId(ExchangeAccount.GW_ACCOUNT_NAME);
            final Account account = new Account(accountName, AppConstants.accountType);
            if (addAndroidSyncAccount(listener, accountManager, account)) {
                String authority = AppConstants.getSyncAuthority();
                // Syncable value 1 enables sync for this authority, but automatic sync is off.
                // After a successful check, syncing is requested explicitly instead.
                ContentResolver.setIsSyncable(account, authority, 1);
                ContentResolver.setSyncAutomatically(account, authority, false);

                testCredentials(upn, smtp, data, password, domain, server, listener, accountName);
            } else {
                AppLog.i(this, "items-sync", "addAccountExplicitly failed");

                handleAccountNotAdded(listener);
            }
        }
    }
}
