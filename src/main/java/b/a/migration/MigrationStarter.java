/*
 * Runnable that asks the migration service to complete the migration on whatever thread runs it.
 */
package b.a.migration;

import com.garrobex.migration.FollowMeMigrationService;

public final class MigrationStarter implements Runnable {

  public final FollowMeMigrationService service;

  public MigrationStarter(FollowMeMigrationService service) {
    this.service = service;
  }

  @Override
  public final void run() {
    String tag = FollowMeMigrationService.LOG_TAG;
    service.completeMigration();
  }
}
