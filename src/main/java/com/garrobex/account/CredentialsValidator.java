/*
 * Checks an account's credentials by trying to connect to Exchange Web Services, and reports the
 * result as a local broadcast carrying an int code. testCredentials registers a single-use
 * VerificationReceiver before validating. It then broadcasts 599 if there is no network, or binds
 * a folder using service settings built from the account's current pending or committed values.
 * When the receiver gets a non-zero code, it moves the account to its next login format and runs
 * CredentialsTestTask, and the listener is not called yet. On code 0 it enables the account,
 * commits the pending credentials, saves them, clears the password-change preference and requests
 * a sync before notifying the listener.
 */
package com.garrobex.account;

import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.CredentialsSaveTask;
import app.account.CredentialsTestTask;
import adal.ui.AdalManager;
import app.notes.list.AppHelpers;
import app.sync2.ConnectionFactory;
import network.logging.ConnectionMonitor;
import network.logging.NetworkCallbackHelper;
import network.logging.TraceLog;
import app.exchange.service.ClientInfo;
import app.exchange.service.ExchangeServiceManager;
import app.exchange.service.EwsConnection;
import app.exchange.service.ServiceException;
import app.exchange.service.ServiceSettings;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import store.keyvalue.EntryStore;

import com.garrobex.sync.SyncUtilities;
import com.solmetro.utils.Application;
import com.solmetro.utils.os.AsyncTask;


import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;
import com.solmetro.gd.GDAndroid;

public class CredentialsValidator {

    /**
     * Public so that the check and save tasks can reach the store through
     * VerificationReceiver.owner.
     */
    public final EntryStore<ExchangeAccount> mAccountStore = ServiceLocator.get(EntryStore.AccountManagerStore.class);
    private final ConnectionFactory mConnectionFactory = ServiceLocator.get(ConnectionFactory.class);
    /**
     * Only its isConnected result is used, to decide between the 599 broadcast and a real bind.
     */
    private final ConnectionMonitor mConnectionInfo = new NetworkCallbackHelper(Application.secureContext);

    /**
     * Certificate auth is on when EAS certificate auth, KCD or modern auth is enabled. Bearer auth
     * depends on modern auth alone, so enabling modern auth turns on both. The username, password,
     * domain and server come from the account's getters, which return the pending values while an
     * update is in progress.
     */
    private ServiceSettings buildCredentials(final ExchangeAccount account) {
        Application.isKcdEnabled();
        final boolean useAuthCertificate = Application.isEasAuthCertUsed() || Application.isKcdEnabled() || AppHelpers.isModernAuthEnabled();
        final boolean disableSSLCertValidation = (Application.isSslCheckingDisabled());
        final boolean useBearerAuth = AppHelpers.isModernAuthEnabled();
        String accessToken = null;
        if (useBearerAuth) {
            AppLog.e(this, "synk", "Modern auth enabled. Acquiring token synchronously...");
            AdalManager adalMgr = AdalManager.getInstance();
            // This blocks the calling thread until the token call returns. A null token is passed
            // through to ServiceSettings unchanged.
            accessToken = adalMgr.acquireTokenSilently();
        }

        return new ServiceSettings(account.getUsername(), account.getPassword(), account.getDomain(), account.getServer(), useAuthCertificate,
                disableSSLCertValidation, useBearerAuth, accessToken);
    }

    private AccountManager.CredentialsReceiver buildCredentialsVerificationCallback(final ExchangeAccount exchangeAccount, final AccountManager.CredentialsListener callback) {
        return new VerificationReceiver(this, exchangeAccount, callback);
    }

    /** The receiver of one credentials check result; the check and save tasks reach the validator through owner. */
    public static final class VerificationReceiver extends AccountManager.CredentialsReceiver {
            public final CredentialsValidator owner;
            private final ExchangeAccount exchangeAccount;
            private final AccountManager.CredentialsListener callback;

            VerificationReceiver(CredentialsValidator owner, ExchangeAccount exchangeAccount, AccountManager.CredentialsListener callback) {
                this.owner = owner;
                this.exchangeAccount = exchangeAccount;
                this.callback = callback;
            }

            @Override
            public void onReceive(Context context, Intent intent) {
                // Any delivery after the first one handled is ignored, because unregister has
                // already cleared the flag.
                if (!isRegistered()) {
                    return;
                }
                int credentialsVerificationResultCode = intent.getIntExtra("com.solmetro.sync.connection.CredentialsError", 0);
                AppLog.logInfoFormat(this, "items-sync", "Got broadcast: %s; credentialsVerificationResultCode = %d", intent.getAction(), credentialsVerificationResultCode);

                // Unregistering comes first, so a retry can register a fresh receiver without this
                // one also reacting to the retry's broadcast.
                unregister(Application.secureContext);

                if (credentialsVerificationResultCode != 0) {
                    AppLog.e(this, "items-sync", "CredentialsReceiver: unauthorized error, trying next login format");

                    // tryNextLoginMode returns false once every format has been tried. In that
                    // case it has already discarded the pending credentials and disabled the
                    // account, so the non-zero code reaches the listener below.
                    if (exchangeAccount.tryNextLoginMode()) {
                        // try next login (LoginMode)
                        CredentialsTestTask e = new CredentialsTestTask(this, exchangeAccount, callback);

                        AsyncTask.EXECUTOR.execute(e);
                        // This return skips the listener, which is notified only by the receiver
                        // that handles the final outcome.
                        return;
                    } else {
                        AppLog.e(this, "items-sync", "CredentialsReceiver: unauthorized error, all login formats failed");
                    }
                } else {
                    AppLog.e(this, "items-sync", "CredentialsReceiver: credentials are valid");

                    // Enable account
                    exchangeAccount.enable(true);
                    // Enabling and committing both happen before the save, so the stored copy
                    // holds the committed username, domain, server and a secured password.
                    exchangeAccount.commitPendingCredentials();

                    saveValidatedExchangeAccount();

                    GDAndroid.getInstance().getGDSharedPreferences("KCD_PREFS", 0).edit().putBoolean("passwordChangeRequired", false).apply();
                    SyncUtilities.requestSyncForCurrentAccount();
                }

                // Reached on success, or after all login formats have failed. A retry returns
                // earlier without reaching this line.
                callback.onCredentialsVerified(credentialsVerificationResultCode);
            }

            private void saveValidatedExchangeAccount() {
                exchangeAccount.performActionWithRevealedPassword(new CredentialsSaveTask(this, exchangeAccount));
            }
    }

    // Maps the error type, by its position in the enum, to a credentials result code
    private int mapErrorCode(ServiceException.ErrorType errorType) {
        // The mapping relies on the order of the enum constants, so reordering ErrorType changes
        // the result. For example, ordinal 2 gives 504, while ordinals 4 and 8, and any above 9,
        // fall to the default 500.
        switch (errorType.ordinal()) {
            case 0:
                return 0;

            case 1:
                return 401;

            case 2:
                return 504;

            case 3:
                return 599;

            case 5:
                AppLog.i(this, "synk", "Can't find requested item");
                return 500;

            case 6:
                return 404;

            case 7:
                return 598;

            case 9:
                return 9001;

            default:
                return 500;
        }
    }

    /**
     * Uses the same code that mapErrorCode gives ordinal 3, so the listener cannot tell the two
     * cases apart.
     */
    private void notifyNetworkNotAvailable() {
        AppLog.logVerbose(this, "synk", "Missing network connection, can't verify credentials");

        sendCheckCredentialsBroadcast(599);
    }

    /**
     * Must run before any broadcast is sent for this check; otherwise the result would reach no
     * VerificationReceiver.
     */
    private void registerCredentialsVerificationCallback(final ExchangeAccount exchangeAccount, final AccountManager.CredentialsListener callback) {
        final AccountManager.CredentialsReceiver credentialsBroadcastReceiver = buildCredentialsVerificationCallback(exchangeAccount, callback);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solmetro.sync.connection.CheckCredentials");

        LocalBroadcastManager.getInstance(Application.secureContext).registerReceiver(credentialsBroadcastReceiver, intentFilter);
    }

    private void sendCheckCredentialsBroadcast(final int code) {
        final Intent intent = new Intent();
        intent.setAction("com.solmetro.sync.connection.CheckCredentials");
        intent.putExtra("com.solmetro.sync.connection.CredentialsError", code);

        LocalBroadcastManager.getInstance(Application.secureContext).sendBroadcast(intent);
    }

    private void validateCredentials(final ExchangeAccount exchangeAccount) {
        AppLog.w(this, "synk", "Binding to root folder to check credentials");

        final EwsConnection connection = mConnectionFactory.createConnection();

        AppLog.w(this, "synk", "Created connection");

        final ServiceSettings settings = buildCredentials(exchangeAccount);

        // Prepare the connection's service for Exchange 2010 with these credentials
        connection.sessionHolder.closeService();
        // The connection's existing service is closed and rebuilt for Exchange 2010 from the
        // settings and client info just prepared, so the bind below uses the account's
        // credentials.
        final ExchangeServiceManager serviceHolder = connection.sessionHolder;
        final ClientInfo clientInfo = connection.callback;
        final ExchangeVersion version = serviceHolder.version = ExchangeVersion.Exchange2010;
        serviceHolder.settings = settings;
        serviceHolder.clientInfo = clientInfo;
        serviceHolder.service = serviceHolder.serviceBuilder.buildService(settings, version, clientInfo);

        AppLog.w(this, "synk", "Initialized credentials for verification");

        int errorCode = 0;
        try {
            // A bind that completes without throwing leaves errorCode at 0, which the receiver
            // treats as valid credentials.
            Folder.bind(connection.sessionHolder.service, connection.accountProvider.getPropertySet(), PropertySet.IdOnly);
        } catch (Exception e) {
            try {
                TraceLog.errorWithThrowable("EwsConnection", "Exception", e);

                // handleException is expected to turn the failure into a ServiceException, whose
                // type is mapped to a code. If it returns without throwing, errorCode is still 0
                // and success is broadcast below.
                connection.handleException(e);
            } catch (ServiceException ex) {
                AppLog.logInfo(this, "Can't verify credentials - reason: " + ex.errorType.name());
                errorCode = mapErrorCode(ex.errorType);
                sendCheckCredentialsBroadcast(errorCode);
                return;
            }
        }

        sendCheckCredentialsBroadcast(errorCode);
    }

    private void validateCredentialsIfNetworkAvailable(final ExchangeAccount exchangeAccount) {
        if (!mConnectionInfo.isConnected()) {
            notifyNetworkNotAvailable();
        } else {
            validateCredentials(exchangeAccount);
        }
    }

    /**
     * Validation runs on the calling thread and includes network I/O. The listener is called
     * later, when the local broadcast is delivered to the receiver.
     */
    public void testCredentials(ExchangeAccount exchangeAccount, AccountManager.CredentialsListener callback) {
        registerCredentialsVerificationCallback(exchangeAccount, callback);

        validateCredentialsIfNetworkAvailable(exchangeAccount);
    }
}
