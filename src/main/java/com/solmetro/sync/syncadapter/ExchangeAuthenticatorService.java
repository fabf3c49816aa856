/*
 * A bound service that builds an ExchangeAuthenticator in each onCreate and hands out its binder
 * only for the account-authenticator bind action. Any other action gets null, which refuses the
 * bind.
 */
package com.solmetro.sync.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.core.sync.adapter.ExchangeAuthenticator;

public class ExchangeAuthenticatorService extends Service {

    public ExchangeAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // This string is the action the account manager uses when it binds to an authenticator
        // service.
        if ("android.accounts.AccountAuthenticator".equals(intent.getAction())) {
            ret = authenticator.getIBinder();
        }
        return ret;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new ExchangeAuthenticator(this);
    }
}
