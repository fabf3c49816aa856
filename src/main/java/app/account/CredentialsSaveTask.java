package app.account;

import app.gcs2.AppLog;

import com.garrobex.account.CredentialsValidator;
import com.garrobex.account.ExchangeAccount;

/**
 * Persists account under the "ExchangeAccount" key in the mAccountStore of validator's owner.
 */
public final class CredentialsSaveTask implements Runnable
{
    public final CredentialsValidator.VerificationReceiver validator;
    public final ExchangeAccount account;

    public CredentialsSaveTask(CredentialsValidator.VerificationReceiver validator, ExchangeAccount account)
    {
        this.validator = validator;
        this.account = account;
    }

    @Override
    public final void run()
    {
        // Update the stored account, falling back to an insert
        if (!validator.owner.mAccountStore.update("ExchangeAccount", account))
        {
            // An insert is tried only when update returns false; store exceptions are not caught
            // here.
            AppLog.logDebug(validator, "items-sync", "failed to update exchange account... try inserting");
            if (!validator.owner.mAccountStore.insert("ExchangeAccount", account))
            {
                AppLog.logError(validator, "items-sync", "failed to insert exchange account");
            }
        }
    }
}
