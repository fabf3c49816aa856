package app.account.setup;

import android.content.DialogInterface;

import com.garrobex.ui.account.AccountSettingsBaseFragment;

/**
 * The Close button of an error dialog: the dialog goes and the fragment no longer tracks an error.
 */
public class ErrorDismissListener implements DialogInterface.OnClickListener {
    public final AccountSettingsBaseFragment fragment;

    public ErrorDismissListener(AccountSettingsBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.errorType = AccountSettingsBaseFragment.ErrorType.None;
        fragment.errorDialog = null;
        dialog.dismiss();
    }
}
