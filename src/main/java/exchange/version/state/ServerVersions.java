package exchange.version.state;

import microsoft.exchange.webservices.data.core.ExchangeServerInfo;
import microsoft.exchange.webservices.data.core.ExchangeServiceBase;

/**
 * Exchange 2013 and later, told by the version the server reports (major version 15 and up):
 * the library has no request version for them.
 */
public final class ServerVersions {
  private ServerVersions() {}

  /**
   * False while the service has no answer from the server yet.
   */
  public static boolean isExchange2013OrLater(ExchangeServiceBase service) {
    ExchangeServerInfo serverInfo = service == null ? null : service.getServerInfo();
    return serverInfo != null && serverInfo.getMajorVersion() >= 15;
  }
}
