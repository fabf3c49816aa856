/*
 * Runnable that shows the gateway-missing dialog fragment on the given activity when run, unless
 * the activity is already finishing. The fragment is added without a tag.
 */
package app.artifex;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.settings.about.GatewayMissingDialogFragment;

public final class FragmentInstaller implements Runnable {

    public final AppCompatActivity activity;

    public FragmentInstaller(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppCompatActivity activity = this.activity;
        GatewayMissingDialogFragment fragment = new GatewayMissingDialogFragment();
        if (!activity.isFinishing()) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, null);
            // Allows the commit even after the activity has saved its state, at the cost of the
            // dialog not being restored from that state.
            transaction.commitAllowingStateLoss();
        }
    }
}
