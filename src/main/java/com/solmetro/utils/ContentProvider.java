/*
 * Abstract base for content providers that stay locked until container authentication completes.
 * The provider's context is wrapped in a SecureContextWrapper before the framework attaches it.
 * onCreate creates a SecureUnlockHandler and registers it for the auth-complete broadcast,
 * unlocking at once if the application is already authorized. Subclasses implement onUnlocked.
 */
package com.solmetro.utils;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;

import app.gcs2.AppLog;

abstract public class ContentProvider extends android.content.ContentProvider implements SecureUnlockHandler.UnlockListener {

    public SecureContextWrapper secureContext;
    public SecureUnlockHandler unlockHandler;

    @Override
    public final boolean onCreate() {
        AppLog.logErrorMessage(this, "gp-lifecycle", "onCreate");
        unlockHandler = new SecureUnlockHandler(getContext(), this);
        // Wait for container authentication, or unlock at once if it already completed
        AppLog.logErrorMessage(unlockHandler, "gp-lifecycle", "waitForContainerAuth");
        // The receiver is registered before the authorization check, so a completion broadcast
        // that arrives just after the check is still received.
        unlockHandler.context.registerReceiver(unlockHandler, new IntentFilter("com.solmetro.gcs.intents.GD_AUTH_COMPLETE"));
        if (Application.isAuthorized()) {
            unlockHandler.unlock();
        }
        return true;
    }

    @Override
    public void attachInfo(final Context context, final ProviderInfo info) {
        secureContext = new SecureContextWrapper(context);
        super.attachInfo(secureContext, info);
    }

    @Override
    public void shutdown() {
        AppLog.logErrorMessage(this, "gp-lifecycle", "shutdown");
        SecureUnlockHandler handler = this.unlockHandler;
        // The handler is null if onCreate never ran. Unregistering is skipped once the handler
        // reports that it is unlocked.
        if (handler != null && !handler.unlocked.get()) {
            handler.context.unregisterReceiver(handler);
        }
    }

    public abstract void onUnlocked();
}
