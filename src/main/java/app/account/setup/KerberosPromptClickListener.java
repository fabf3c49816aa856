package app.account.setup;

import android.view.View;
import android.widget.Toast;

import app.analytics.AppUtils;

import com.solmetro.utils.R;

/**
 * A tap on the password field when the sign-in needs no password says so.
 */
public class KerberosPromptClickListener implements View.OnClickListener {
    public final AccountSetupFragment fragment;

    public KerberosPromptClickListener(AccountSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AppUtils.showToast(view.getContext(), R.string.tasksnotesui_account_setup_password_not_needed_cert_default_value, Toast.LENGTH_SHORT);
    }
}
