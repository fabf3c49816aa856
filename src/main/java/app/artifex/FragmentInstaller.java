package app.artifex;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.settings.about.GatewayMissingDialogFragment;

import e.k.a.a;

/**
 * Runnable that adds a GatewayMissingDialogFragment to the held activity when run.
 */
public final class FragmentInstaller implements Runnable {

    public final AppCompatActivity activity;

    public FragmentInstaller(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppCompatActivity activity = this.activity;
        GatewayMissingDialogFragment fragment = new GatewayMissingDialogFragment();
        // A finishing activity gets no new fragment, so nothing is added while it is being torn
        // down.
        if (!activity.isFinishing()) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            a transaction = new a(fragmentManager);
            transaction.e(0, fragment, null, 1);
            transaction.h();
        }
    }
}
