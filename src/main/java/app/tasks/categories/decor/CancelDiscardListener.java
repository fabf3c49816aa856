package app.tasks.categories.decor;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

/**
 * A listener that adds to the 'OnClick' event of the Discard Button.
 */
public final class CancelDiscardListener implements DialogInterface.OnClickListener {
    public final DiscardChangesDialog fragment;

    public CancelDiscardListener(DiscardChangesDialog fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Acts only on the parent fragment, dismissing it only when that parent is a DialogFragment.
        Fragment parent = this.fragment.getParentFragment();
        if (parent instanceof DialogFragment) {
            ((DialogFragment)parent).dismiss();
        }
    }
}
