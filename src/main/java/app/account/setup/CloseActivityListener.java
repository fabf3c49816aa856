package app.account.setup;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

/**
 * Closes the setup screen from an error dialog that offers no way to go on.
 */
public class CloseActivityListener implements DialogInterface.OnClickListener {
    public final Fragment fragment;

    public CloseActivityListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().finish();
        }
    }
}
