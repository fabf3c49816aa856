package notes.reset;

import android.content.Context;

import app.account.setup.SetupPreferences;
import app.cleanup.Clearable;
import app.gcs2.AppLog;

import com.solmetro.utils.Application;

/**
 * Clears the account and notes preferences.
 */
public final class NotesDataReset implements Clearable {

    public static final NotesDataReset instance = new NotesDataReset();

    @Override
    public void clear() {
        AppLog.logErrorMessage(this, "data-reset", "Clearing notes preferences");
        // Called only for its side effects; the returned instance is discarded.
        SetupPreferences.getInstance();
        // ACCOUNT_PREFS is cleared asynchronously with apply, while NOTES_PREF is committed
        // synchronously before clear returns.
        Application.secureContext.getSharedPreferences("ACCOUNT_PREFS", Context.MODE_PRIVATE)
                .edit().clear().apply();
        Application.secureContext.getSharedPreferences("NOTES_PREF", Context.MODE_PRIVATE)
                .edit().clear().commit();
    }

}
