/*
 * Opens the app-private "generalPreferences" SharedPreferences from the given context once and
 * keeps that handle in prefs.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Backs the {@link PrefsStore}
 *
 *
 */
public class SharedPrefsStore implements PrefsStore {

  public final SharedPreferences prefs;

  /**
   * Initialize from a context.  
   */
  public SharedPrefsStore(Context context) {
    this.prefs = context.getSharedPreferences(  
        "generalPreferences",
        Context.MODE_PRIVATE);
  }


}
