/*
 * Shared base for the account setup fragments. It maps an ErrorType to a title and message and
 * shows an alert, manages a single progress dialog, and reads and writes text fields found under
 * rootView. showErrorDialog records the shown type in errorType. onSaveInstanceState writes that
 * type, plus a flag when a progress dialog exists. Given the saved bundle, restoreDialogState
 * reshows the progress dialog, or otherwise the recorded error. onDestroyView dismisses both
 * dialogs so they do not outlive the view, and rootView must be non-null before the field helpers
 * run.
 */
package com.garrobex.ui.account;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.gcs2.AppLog;
import app.account.setup.ErrorDismissListener;
import app.notes.list.AppHelpers;

import com.solmetro.gd.widget.GDEditText;
import com.solmetro.utils.R;
import app.analytics.AppUtils;

/**
 * Base fragment with dialog and field helpers for the account settings screens.
 */

public class AccountSettingsBaseFragment extends Fragment {
    /**
     * Non-null from showProgressDialog until hideProgressDialog dismisses it while the activity is
     * alive; onSaveInstanceState treats non-null as open.
     */
    public ProgressDialog progressDialog;
    /**
     * The error dialog last shown; it is cancelled before a new one replaces it and in
     * onDestroyView.
     */
    public DialogInterface errorDialog;
    /**
     * Stays None until showErrorDialog accepts a type, and is the value saved for restoring the
     * error dialog.
     */
    public ErrorType errorType = ErrorType.None;

    public View rootView;

    public enum ErrorType {
        None,
        InvalidCreds,
        MissingCreds,
        MissingCert,
        AutodiscoveryFailed,
        NoNetworkConnection,
        ConnectionTimeout,
        ServerNotFound,
        SSLCertNotTrusted,
        AccountSetupSettingAdalError,
        AccountManagerError
    }

    public abstract class CredentialsReceiver extends BroadcastReceiver {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained fragment instance is kept across configuration changes rather than recreated,
        // so its fields survive while the activity is rebuilt.
        setRetainInstance(true);
        // Turn on the options menu and refresh it when the fragment is already shown
        setHasOptionsMenu(true);
    }

    /**
     * The caller's "negative" text and listener are placed on the positive button, and only when
     * both are non-null. Strings come from requireContext, which throws once the fragment is
     * detached, while the builder itself uses the given context.
     */
    public final AlertDialog.Builder createErrorDialogBuilder(String negativeButtonText,
                                                DialogInterface.OnClickListener negativeButtonRunnable,
                                                int errorMessageResId,
                                                int errorTitleResId,
                                                Context context) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(requireContext().getString(errorTitleResId));
        String message = requireContext().getString(errorMessageResId);
        dialogBuilder.setMessage(message);

        if(negativeButtonRunnable != null && negativeButtonText != null) {
            dialogBuilder.setPositiveButton(negativeButtonText, negativeButtonRunnable);
        }

        return dialogBuilder;
    }

    public void showErrorDialog(final ErrorType type,
                                final String negativeButtonText,
                                final DialogInterface.OnClickListener negativeButtonRunnable) {
        int errorMessageStringId;
        int errorTitleStringId;

        // Each known case sets errorType to the same type. Any other value, such as None, logs and
        // returns without changing errorType or any dialog.
        switch(type) {
            case InvalidCreds:
                errorMessageStringId = R.string.tasksnotesui_invalid_credentials_message;
                errorTitleStringId = R.string.tasksnotesui_invalid_credentials_title;
                errorType = ErrorType.InvalidCreds;
                break;

            case MissingCreds:
                errorMessageStringId = R.string.tasksnotesui_missing_settings_message;
                errorTitleStringId = R.string.tasksnotesui_invalid_credentials_title;
                errorType = ErrorType.MissingCreds;
                break;

            case MissingCert:
                errorMessageStringId = R.string.tasksnotesui_missing_certificate_message;
                errorTitleStringId = R.string.tasksnotesui_missing_certificate_title;
                errorType = ErrorType.MissingCert;
                break;

            case AutodiscoveryFailed:
                errorMessageStringId = R.string.tasksnotesui_autodiscover_failed_message;
                errorTitleStringId = R.string.tasksnotesui_autodiscover_failed_title;
                errorType = ErrorType.AutodiscoveryFailed;
                break;

            case NoNetworkConnection:
                errorMessageStringId = R.string.tasksnotesui_account_setup_connection_timed_out;
                errorTitleStringId = R.string.tasksnotesui_connection_timeout_title;
                errorType = ErrorType.NoNetworkConnection;
                break;

            case ConnectionTimeout:
                errorMessageStringId = R.string.tasksnotesui_account_setup_connection_timed_out_or_wrong_server;
                errorTitleStringId = R.string.tasksnotesui_connection_timeout_title;
                errorType = ErrorType.ConnectionTimeout;
                break;

            case ServerNotFound:
                errorMessageStringId = R.string.tasksnotesui_invalid_server_message;
                errorTitleStringId = R.string.tasksnotesui_invalid_server_title;
                errorType = ErrorType.ServerNotFound;
                break;

            case SSLCertNotTrusted:
                errorMessageStringId = R.string.tasksnotesui_certificate_not_trusted_message;
                errorTitleStringId = R.string.tasksnotesui_certificate_not_trusted_title;
                errorType = ErrorType.SSLCertNotTrusted;
                break;
            case AccountSetupSettingAdalError:
                errorMessageStringId = R.string.account_setup_setting_adal_error;
                errorTitleStringId = R.string.account_setup_setting_adal_msg;
                errorType = ErrorType.AccountSetupSettingAdalError;
                break;
            case AccountManagerError:
                errorMessageStringId = R.string.system_account_create_authenticator_error;
                errorTitleStringId = R.string.account_setup_failed_title;
                errorType = ErrorType.AccountManagerError;
                break;
            default:
                AppLog.logInfoMessage(this, "AccountSettingsHandling",
                        "showErrorDialog called with invalid type");
                return;
        }

        FragmentActivity activity = getActivity();
        // No dialog once the fragment is detached
        if(activity != null) {
            // Cancelling first keeps at most one error dialog open and tracked.
            if(errorDialog != null) {
                errorDialog.cancel();
                errorDialog = null;
            }

            // This path shows only the caller's button, if one was given, with no Close button and
            // with the keyboard hidden first.
            if(type == ErrorType.AccountManagerError) {
                AppUtils.hideKeyboard(getActivity());

                errorDialog = createErrorDialogBuilder(negativeButtonText, negativeButtonRunnable, errorMessageStringId, errorTitleStringId, activity).show();
            } else {
                AlertDialog.Builder builder = createErrorDialogBuilder(negativeButtonText, negativeButtonRunnable, errorMessageStringId, errorTitleStringId, activity);

                // With modern auth and a usable caller button, the dialog cannot be dismissed by
                // back or an outside touch, so the user must press that button.
                if(AppHelpers.isModernAuthEnabled() && !TextUtils.isEmpty(negativeButtonText) && negativeButtonRunnable != null) {
                    Dialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    errorDialog = alertDialog;
                    alertDialog.show();
                } else {
                    // A Close button is added unless the caller's text already matches it ignoring
                    // case. A caller passing "close" gets a single button, while showError passes
                    // null, so Close is always added there.
                    String closeButtonText = getString(R.string.tasksnotesui_close_button);

                    if(!closeButtonText.equalsIgnoreCase(negativeButtonText)) {
                        ErrorDismissListener defaultDismissListener = new ErrorDismissListener(this);
                        builder.setNegativeButton(closeButtonText, defaultDismissListener);
                    }

                    errorDialog = builder.show();
                }
            }
        } else {
            AppLog.logInfoMessage(this, "AccountSettingsHandling",
                    "showErrorDialog called after fragment was detached");
        }
    }

    public void showError(ErrorType type) {
        showErrorDialog(type, null, null);
    }

    /**
     * A dialog still tracked is hidden first, so at most one progress dialog is referenced. The
     * new one is indeterminate and cannot be cancelled by the user.
     */
    public void showProgressDialog() {
        if(progressDialog != null) {
            AppLog.logVerboseMessage(this, "AccountSettingsHandling",
                    "showProgressDialog called with progress dialog still showing");
            hideProgressDialog();
        }

        Activity activity = getActivity();
        // Skips showing a dialog for an activity whose window is going away; progressDialog then
        // stays null.
        if(activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            progressDialog = ProgressDialog.show(activity,
                    getString(R.string.tasksnotesui_account_settings_title),
                    getString(R.string.tasksnotesui_validating_credentials),
                    true,
                    false);
        } else {
            AppLog.logInfoMessage(this, "AccountSettingsHandling",
                    "showProgressDialog called after fragment was detached");
        }
    }

    public void hideProgressDialog() {
        // Acts only on a showing dialog. If the activity is gone, it logs and leaves
        // progressDialog set, so onSaveInstanceState still reports it open.
        if(progressDialog != null && progressDialog.isShowing()) {
            Activity activity = getActivity();

            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                AppLog.logInfoMessage(this,
                        "AccountSettingsHandling",
                        "mProgressDialog.dismiss() called after fragment was detached");
            } else {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ex) {
                    AppLog.logInfoTagged("AccountSettingsHandling",
                            "Failed to dismiss progress dialog",
                            ex);
                }
                progressDialog = null;
            }
        } else {
            AppLog.logVerboseFormat(this,
                    "AccountSettingsHandling",
                    "hideProgressDialog called when dialog was %s",
                    progressDialog == null ? "null" : "not shown");
        }
    }

    /**
     * The view with this id under rootView must exist and be a GDEditText, or the cast or call
     * fails.
     */
    public void setFieldText(int fieldId, String text) {
        ((GDEditText)rootView.findViewById(fieldId)).setText(text);
    }

    public String getFieldText(int fieldId) {
        String result = ((GDEditText)rootView.findViewById(fieldId)).getText().toString();
        // Surrounding whitespace is dropped, so "  host  " returns "host".
        return result.trim();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.bb_account_setup_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Every item is reported as handled by the return below, but only the upload-logs item
        // triggers any work.
        if(itemId == R.id.bb_action_upload_logs) {
            AppHelpers.runOnMainHandler();
        }

        return true;
    }

    @Override
    public void onDestroyView() {
        // Dialogs are closed before super so neither keeps a reference to a window being torn
        // down.
        hideProgressDialog();
        if(errorDialog != null) {
            errorDialog.cancel();
            errorDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The flag is written only when a dialog is tracked, while errorType is written every
        // time, including None.
        if (progressDialog != null) {
            outState.putBoolean("progressDialogOpen", true);
        }
        outState.putSerializable("errorDialogKey", errorType);
    }

    /**
     * The progress flag takes precedence: when it is set, the error dialog is not restored in the
     * same call.
     */
    public void restoreDialogState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            if (savedInstanceState.getBoolean("progressDialogOpen", false)) {
                showProgressDialog();
            } else {
                restoreErrorDialog(savedInstanceState);
            }
        }
    }

    public void restoreErrorDialog(Bundle savedInstanceState) {
        // Reshown through showError, so a restored dialog has only the Close button and no caller
        // action.
        errorType = (ErrorType)savedInstanceState.getSerializable("errorDialogKey");
        if (errorType != ErrorType.None) {
            showError(errorType);
        }
    }
}
