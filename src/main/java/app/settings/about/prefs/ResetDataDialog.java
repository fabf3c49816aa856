package app.settings.about.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.gcs2.ServiceLocator;
import app.core.cleanup.ClearData;

import com.solmetro.utils.R;

public final class ResetDataDialog extends e.k.a.b_2 {

    public final ClearData<?> resetManager;

    /**
     * The reset service is looked up once, at construction; the constructor takes no arguments so
     * the dialog can be recreated.
     */
    public ResetDataDialog() {
        super();
        Object serviceObject = ServiceLocator.get(ClearData.class);
        this.resetManager = ((ClearData<?>) serviceObject);
    }

    @Override
    public Dialog R0(Bundle bundle) {
        // Soft input mode 3 keeps the keyboard hidden while the dialog is shown.
        FragmentActivity fragmentActivity = D0();
        ((AppCompatActivity) fragmentActivity).getWindow().setSoftInputMode(3);

        Activity activity = fragmentActivity;
        e.b.a.g_2.a builder = new e.b.a.g_2.a(activity);

        builder.g(R.string.tasksnotesui_reset_data_dialog_title);

        builder.b(R.string.tasksnotesui_reset_data_dialog_text);
        // Data is reset before shutdown runs, and only on OK; Cancel has no listener and just
        // dismisses.
        builder.d(android.R.string.ok, (dialogInterface, which) -> {
            final ClearData<?> clearData = resetManager;
            clearData.resetData();
            clearData.shutdown.execute(clearData.context);
        });

        builder.c(android.R.string.cancel, null);
        e.b.a.g_2 dialog = builder.a();

        return dialog;
    }

    @Override
    public void b0() {
        super.b0();
    }
}
