/*
 * Exposes an ExchangeServiceManager as a VersionSource by holding a reference to it.
 */
package app.exchange.service;

import exchange.version.state.VersionSource;

public class ExchangeServiceHolder implements VersionSource {
  public final ExchangeServiceManager manager;

  public ExchangeServiceHolder(ExchangeServiceManager manager) {
    this.manager = manager;
  }
}
