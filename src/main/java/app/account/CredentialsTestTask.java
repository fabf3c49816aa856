/*
 * Captures an account and a credentials listener when built, so a later run can pass both to the
 * owner of the verification receiver; every run repeats the same check with the same account and
 * listener.
 */
package app.account;

import com.garrobex.account.AccountManager;
import com.garrobex.account.CredentialsValidator;
import com.garrobex.account.ExchangeAccount;

/**
 * Runs testCredentials on validator's owner on whichever thread executes this task.
 */
public final class CredentialsTestTask implements Runnable
{
    /**
     * Only its owner field is read, and that owner performs the check.
     */
    public final CredentialsValidator.VerificationReceiver validator;
    public final ExchangeAccount account;
    public final AccountManager.CredentialsListener listener;

    public CredentialsTestTask(CredentialsValidator.VerificationReceiver validator, ExchangeAccount account, AccountManager.CredentialsListener listener)
    {
        this.validator = validator;
        this.account = account;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        validator.owner.testCredentials(account, listener);
    }
}
