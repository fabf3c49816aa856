package app.account;

import com.garrobex.account.AccountManager;
import com.garrobex.account.CredentialsValidator$1;
import com.garrobex.account.ExchangeAccount;

/**
 * Runs testCredentials on validator's this$0 on whichever thread executes this task.
 */
public final class CredentialsTestTask implements Runnable
{
    public final CredentialsValidator$1 validator;
    public final ExchangeAccount account;
    public final AccountManager.CredentialsListener listener;

    public CredentialsTestTask(CredentialsValidator$1 validator, ExchangeAccount account, AccountManager.CredentialsListener listener)
    {
        this.validator = validator;
        this.account = account;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // The account and listener are those captured at construction.
        validator.this$0.testCredentials(account, listener);
    }
}
