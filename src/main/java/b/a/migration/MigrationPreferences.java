/*
 * Reads migration state from a SharedPreferences file. The constructor accepts only the context
 * held in Application.secureContext, so every instance reads through that one context;
 * isMigrationCompleted reads a single boolean flag.
 */
package b.a.migration;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmetro.utils.Application;

public class MigrationPreferences {

  private static final String STORAGE_KEY = "FollowMeMigrationPreferences";
  private static final String CONTAINER_MIGRATION_COMPLETED_KEY = "ContainerMigrationCompleted";
  public final Context appContext;

  public MigrationPreferences(Context appContext) {
    // Only the exact instance in Application.secureContext is accepted, compared by identity; any other
    // context fails fast.
    if (Application.secureContext != appContext) {
      throw new IllegalArgumentException("Context is not secure.");
    }
    this.appContext = appContext;
  }

  /**
   * Fetched on each call rather than cached; MODE_PRIVATE keeps the file private to this app.
   */
  public final SharedPreferences getPreferences() {
    return appContext.getSharedPreferences(STORAGE_KEY, Context.MODE_PRIVATE);
  }

  public boolean isMigrationCompleted() {
    // Reports false until the flag has been written.
    return getPreferences().getBoolean(CONTAINER_MIGRATION_COMPLETED_KEY, false);
  }

}
