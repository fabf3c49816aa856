/*
 * Hosts the diagnostics screens. onCreate adds DiagnosticsFragment under its tag once, and
 * diagnosticsFragment finds it again by that tag. onCollectorSelected stacks a collector's detail
 * over it on the back stack. Back and up share one path: with no detail shown and a run
 * unfinished, they show the cancel dialog. onConfirm then cancels the fragment's task only when
 * the dialog came from back.
 */
package com.solmetro.diagnostics;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.diagnostics.CollectorDetailFragment;
import app.diagnostics.DiagnosticsFragment;
import app.diagnostics.DiagsDialogFragment;
import app.diagnostics.DiagsManager;

import com.solmetro.utils.R;

import java.util.Map;

/**
 * Hosts DiagnosticsFragment, which runs the collectors, and a collector's CollectorDetailFragment.
 * Back during a run asks to confirm; confirming cancels the run and closes the screen.
 */
public class DiagnosticsActivity extends AppCompatActivity
        implements DiagnosticsFragment.OnCollectorSelectedListener, DiagsDialogFragment.DialogListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnostics_activity_layout);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would give two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.diags_fragment_container, new DiagnosticsFragment(), DiagnosticsFragment.TAG)
                    .commit();
        }
    }

    public DiagnosticsFragment diagnosticsFragment() {
        return (DiagnosticsFragment) getSupportFragmentManager().findFragmentByTag(DiagnosticsFragment.TAG);
    }

    @Override
    public void onCollectorSelected(DiagsApi.CollectorInfo collector, Map<String, Object> params) {
        CollectorDetailFragment detail = new CollectorDetailFragment();
        Bundle args = new Bundle();
        // The collector goes in the arguments as a Parcelable; params are set on the fragment's
        // field, not in the bundle.
        args.putParcelable("selected_collector_key", collector);
        detail.setArguments(args);
        detail.reportParams = params;
        // The run's fragment is hidden, not replaced: its view stays, so coming back does not
        // start another run.
        getSupportFragmentManager().beginTransaction()
                .hide(diagnosticsFragment())
                .add(R.id.diags_fragment_container, detail)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        DiagnosticsFragment fragment = diagnosticsFragment();
        // An empty back stack means no detail is shown. Otherwise back pops the detail, or closes
        // the screen once the run has completed.
        if (fm.getBackStackEntryCount() == 0 && fragment != null && !fragment.completed) {
            fragment.showCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves as back, so it also asks before leaving a running diagnosis.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfirm(DiagsDialogFragment.DismissReason causeOfDismissal) {
        DiagnosticsFragment fragment = diagnosticsFragment();
        // Only a dismissal caused by back cancels. The task's cancelled flag is set as well as
        // calling cancel(true).
        if (causeOfDismissal == DiagsDialogFragment.DismissReason.BACK_PRESSED && fragment != null && fragment.diagsTask != null) {
            ((DiagsManager.DiagnosticTask) fragment.diagsTask).cancelled = true;
            fragment.diagsTask.cancel(true);
        }
    }

    /**
     * Dismissal without confirming leaves the run going.
     */
    @Override
    public void onDismissed(DiagsDialogFragment.DismissReason causeOfDismissal) {
    }
}
