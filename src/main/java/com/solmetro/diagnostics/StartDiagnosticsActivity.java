package com.solmetro.diagnostics;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.diagnostics.DiagnosticsButtonListener;
import app.diagnostics.DiagsDialogFragment;

import com.solmetro.utils.R;

/**
 * The diagnostics entry screen of the settings: its button opens DiagnosticsActivity, or the notice
 * when the policy does not allow diagnostics. Closing the notice closes this screen.
 */
public class StartDiagnosticsActivity extends AppCompatActivity implements DiagsDialogFragment.DialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnostics_start_layout);
        findViewById(R.id.btn_diagnostics).setOnClickListener(new DiagnosticsButtonListener(this));
    }

    @Override
    public void onDismissed(DiagsDialogFragment.DismissReason causeOfDismissal) {
        if (causeOfDismissal == DiagsDialogFragment.DismissReason.DIAGS_DISABLED) {
            finish();
        }
    }

    @Override
    public void onConfirm(DiagsDialogFragment.DismissReason causeOfDismissal) {
        onDismissed(causeOfDismissal);
    }
}
