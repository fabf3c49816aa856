/*
 * Follow-me listener that keeps the given PreferencesHolder in a field named contextHolder and
 * declares no listener methods of its own.
 */
package b.a.migration;

import app.followme.FollowMeManager;

public class MigrationCallback implements FollowMeManager.FollowMeListener {

  public final MigrationConfig.PreferencesHolder contextHolder;

  public MigrationCallback(MigrationConfig.ContextHolder managerHolder,
      MigrationConfig.PreferencesHolder preferencesHolder) {
    this.contextHolder = preferencesHolder;
  }

}
