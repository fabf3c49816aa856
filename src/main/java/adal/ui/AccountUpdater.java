/*
 * Re-saves the account's server and user name through the account manager, passing the settings
 * fragment's credentials listener so the fragment hears the verification result. The user name
 * comes from AdalManager.getUserName, and the ExchUserNameFormat policy picks whether it fills the
 * first or the second argument of updateAccount.
 */
package adal.ui;

import app.gcs.policy.PolicyReader;

import com.garrobex.account.AccountManager;
import com.garrobex.adal.AccountAdalSetupActivity;
import com.solmetro.utils.Application;

public final class AccountUpdater
implements Runnable {
    public final AccountAdalSetupActivity activity;

    public AccountUpdater(AccountAdalSetupActivity accountAdalSetupActivity) {
        this.activity = accountAdalSetupActivity;
    }

    @Override
    public final void run() {
        AccountAdalSetupActivity activity = this.activity;
        AccountManager accountManager = AccountManager.getAccountManager();
        // The ExchUserNameFormat policy decides whether the user name goes in the first or the second slot.
        if (PolicyReader.getBooleanPolicy("ExchUserNameFormat", false)) {
            String userName = AdalManager.getUserName();
            String server = Application.getEasServer();
            AdalSettingsFragment fragment = activity.settingsFragment;
            // If the settings fragment is null, a null listener is passed instead of failing.
            accountManager.updateAccount(userName, null, null, null, null, server,
                    fragment != null ? fragment.credentialsListener : null);
        } else {
            String userName = AdalManager.getUserName();
            String server = Application.getEasServer();
            AdalSettingsFragment fragment = activity.settingsFragment;
            accountManager.updateAccount(null, userName, null, null, null, server,
                    fragment != null ? fragment.credentialsListener : null);
        }
    }
}
