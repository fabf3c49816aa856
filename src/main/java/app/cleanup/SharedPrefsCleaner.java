/*
 * Wipes stored settings: each named secure preference file is emptied, then the default
 * preferences are cleared, and afterwards the AppSettings defaults are written back.
 */
package app.cleanup;

import androidx.preference.PreferenceManager;

import app.artifex.AppSettings;
import app.gcs2.AppLog;

import com.solmetro.utils.Application;
import com.solmetro.utils.SecureContextWrapper;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;

public final class SharedPrefsCleaner implements Clearable
{
  public static final SharedPrefsCleaner INSTANCE = new SharedPrefsCleaner();
  /**
   * Names of the preference files that clear empties; a name with no file yet is opened and
   * committed empty.
   */
  public static final ArrayList<String> PREFS_NAMES = CollectionsKt.arrayListOf(
      new String[] { "com.microsoft.aad.adal.cache", "Diags", "FollowMeMigrationPreferences",
          "EXCHANGE_PREFS", "generalPreferences", "SYNC_PREFS" });

  @Override
  public void clear()
  {
    SecureContextWrapper c = new SecureContextWrapper(Application.secureContext);
    Iterator it = ((ArrayList)PREFS_NAMES).iterator();
    while (it.hasNext())
    {
      String prefName = (String)it.next();
      // commit returns false when the write fails; that failure is only logged, and the loop
      // continues with the next name.
      if (!c.getSharedPreferences(prefName, 0).edit().clear().commit())
      {
        AppLog.logVerboseMessage(INSTANCE, "data-reset",
            new StringBuilder("Can't delete secure shared prefs ").append(AppLog.describe(prefName)).append(' ').toString());
      }
    }
    String str = AppSettings.TAG;
    // apply writes asynchronously, and setDefaultValues runs after it, so the defaults land on the
    // emptied store.
    PreferenceManager.getDefaultSharedPreferences(Application.secureContext).edit().clear().apply();
    AppSettings.setDefaultValues();
  }
}
