/*
 * Confirmation dialog for resetting app data. The ResetManager is fetched from the service locator
 * when the fragment is constructed. OK calls resetData and then runs the manager's shutdown action
 * with the manager's context; Cancel only dismisses the dialog.
 */
package app.settings.about.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.gcs2.ServiceLocator;
import app.cleanup.ResetManager;

import com.solmetro.utils.R;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;

public final class ResetDataDialog extends DialogFragment {

    public final ResetManager<?> resetManager;

    public ResetDataDialog() {
        super();
        // Looked up at construction, so the locator must already hold a ResetManager whenever this
        // dialog is instantiated, including when the system recreates it.
        Object serviceObject = ServiceLocator.get(ResetManager.class);
        this.resetManager = ((ResetManager<?>) serviceObject);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        FragmentActivity fragmentActivity = requireActivity();
        ((AppCompatActivity) fragmentActivity).getWindow().setSoftInputMode(3);

        Activity activity = fragmentActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.tasksnotesui_reset_data_dialog_title);

        builder.setMessage(R.string.tasksnotesui_reset_data_dialog_text);
        builder.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
            final ResetManager<?> clearData = resetManager;
            // The reset runs before the shutdown action, and shutdown receives the manager's own
            // context.
            clearData.resetData();
            clearData.shutdown.execute(clearData.context);
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog dialog = builder.create();

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
