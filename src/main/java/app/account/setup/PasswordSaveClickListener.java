package app.account.setup;

import android.os.AsyncTask;
import android.view.View;

import com.garrobex.ui.account.PasswordField;
import com.solmetro.utils.R;

/**
 * Save on the autodiscovery screen: runs autodiscovery with the entered password; the task then
 * updates the account or switches to manual setup.
 */
public class PasswordSaveClickListener implements View.OnClickListener {
    public final AccountSetupFragment fragment;

    public PasswordSaveClickListener(AccountSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        String password = ((PasswordField) fragment.rootView.findViewById(R.id.bb_password_field))
                .getPasswordEditText().getText().toString().trim();
        fragment.showProgressDialog();
        AutodiscoveryTask task = new AutodiscoveryTask();
        task.setupFragment = fragment;
        fragment.autodiscoveryTask = task;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new AutodiscoveryParams(password, fragment.authMode));
    }
}
