/*
 * Builds an alert with the send-email title and a gateway-not-installed message, after hiding the
 * soft keyboard.
 */
package app.settings.about;

import android.app.Dialog;
import android.os.Bundle;

import com.solmetro.utils.R;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import app.analytics.AppUtils;

/**
 * DialogFragment shown when the feedback email cannot be sent.
 *
 */
public final class GatewayMissingDialogFragment
        extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppUtils.hideKeyboard(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.tasksnotesui_send_email);
        builder.setMessage(R.string.tasksnotesui_feedback_gw_not_installed);
        // A null listener means tapping OK only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Adds no cleanup of its own beyond the superclass.
        super.onDestroyView();
    }
}
