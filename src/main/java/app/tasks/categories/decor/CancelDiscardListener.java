package app.tasks.categories.decor;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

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
        // Acts only on the parent fragment, calling Q0 only when that parent is an e.k.a.b_2.
        Fragment parent = this.fragment.w;
        if (parent instanceof e.k.a.b_2) {
            ((e.k.a.b_2)parent).Q0(false, false);
        }
    }
}
