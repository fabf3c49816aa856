package exchange.version.negotiation;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

/**
 * Receives the result of Exchange version negotiation.
 */
public interface VersionListener {
  void onVersionChanged(ExchangeVersion exchangeVersion);
}
