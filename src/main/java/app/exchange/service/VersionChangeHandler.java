/*
 * Reacts to version notifications by rebuilding the manager's service for a new Exchange version,
 * then runs the callback on every notification.
 */
package app.exchange.service;

import exchange.version.negotiation.VersionListener;

import network.logging.TraceLog;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

public class VersionChangeHandler implements VersionListener {
  public final Callback callback;
  public final ExchangeServiceManager manager;

  public VersionChangeHandler(ExchangeServiceManager manager, Callback callback) {
    this.manager = manager;
    this.callback = callback;
  }

  @Override
  public void onVersionChanged(ExchangeVersion exchangeVersion) {
    // An unchanged version skips the rebuild but still reaches the callback.
    if (exchangeVersion != manager.version) {
      TraceLog.info(manager, "ExchangeServiceManager", TraceLog.format("Changing Exchange version to %s", exchangeVersion));

      // The old session is closed before the version and service fields are replaced, so it is not
      // left open.
      manager.closeService();

      manager.version = exchangeVersion;
      // Uses the manager's current settings and clientInfo; an empty or invalid URL makes
      // buildService return null, which leaves service null.
      manager.service = manager.serviceBuilder.buildService(manager.settings, exchangeVersion, manager.clientInfo);

      TraceLog.debugTagged(manager, "ExchangeServiceManager", "Successfully changed Exchange version");
    }
    if (callback != null) {
      callback.run();
    }
  }
}
