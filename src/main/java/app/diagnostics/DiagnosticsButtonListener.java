/*
 * Click handler for the start-diagnostics button. It reads the allowDiagnostics policy with true
 * as the fallback argument. It then either opens DiagnosticsActivity or shows a
 * DiagsDialogFragment with the diagnostics-disabled title and message.
 */
package app.diagnostics;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.gcs.policy.PolicyReader;

import com.solmetro.diagnostics.DiagnosticsActivity;
import com.solmetro.diagnostics.StartDiagnosticsActivity;
import com.solmetro.utils.R;


import java.util.Objects;

public final class DiagnosticsButtonListener implements View.OnClickListener {

    public final StartDiagnosticsActivity activity;

    public DiagnosticsButtonListener(final StartDiagnosticsActivity activity) {
       this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        StartDiagnosticsActivity activity = this.activity;
        Objects.requireNonNull(activity);
        if(PolicyReader.getBooleanPolicy("allowDiagnostics", true)) {
            final Intent startDiagnosticsIntent = new Intent(activity, DiagnosticsActivity.class);
            activity.startActivity(startDiagnosticsIntent);
        } else {
            final String diagnosticsDisabledTitle = activity.getString(R.string.diags_disabled_title);
            final String diagnosticsDisabledDesc = activity.getString(R.string.diags_disabled_message);
            final DiagsDialogFragment diagsDisabledDialog =
                    DiagsDialogFragment.newInstance(diagnosticsDisabledTitle, diagnosticsDisabledDesc, 1);
            // The activity becomes the dialog's listener, which is the field that
            // ExitDialogClickListener calls onConfirm on.
            diagsDisabledDialog.listener = activity;
            FragmentManager fm = activity.getSupportFragmentManager();

            // setCancelable(false) keeps back presses and outside taps from closing the notice.
            diagsDisabledDialog.setCancelable(false);
            diagsDisabledDialog.show(fm, "diags disabled");
        }
    }
}
