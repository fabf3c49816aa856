package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the editor's dialogs. dismissing is set by a button that closes the dialog itself.
 */
public class BaseDialogFragment extends DialogFragment {

    public boolean dismissing;

    /**
     * Called with each dialog built in onCreateDialog; the dialog closes on a touch outside it.
     */
    public void configureDialog(Activity activity, Dialog dialog) {
        dialog.setCanceledOnTouchOutside(true);
    }
}
