/*
 * Groups the migration preferences and the follow-me manager behind final fields, and defines two
 * small mutable holders, one for each. The field named contextHolder holds the FollowMeManager
 * itself, not a ContextHolder.
 */
package b.a.migration;

import app.followme.FollowMeManager;

public class MigrationConfig {

  public static final String LOG_TAG = "c";

  public final MigrationPreferences preferences;
  public final FollowMeManager contextHolder;

  public static final class PreferencesHolder {
    public MigrationPreferences preferences;

    public PreferencesHolder(MigrationPreferences preferences) {
      this.preferences = preferences;
    }
  }

  public static class ContextHolder {
    public FollowMeManager context;

    public ContextHolder(FollowMeManager context) {
      this.context = context;
    }
  }

  public MigrationConfig(MigrationPreferences preferences, FollowMeManager context) {
    this.preferences = preferences;
    this.contextHolder = context;
  }

}
