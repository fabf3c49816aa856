/*
 * Holds the Exchange connection state: settings, current version (Exchange2010 until changed), the
 * builder, client info and the live service. VersionChangeHandler replaces version and service,
 * and closeService releases the old session first.
 */
package app.exchange.service;

import android.content.Context;

import microsoft.exchange.webservices.data.core.ExchangeService;

import exchange.version.state.VersionPrefs;

import network.logging.TraceLog;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

public class ExchangeServiceManager {
  public static final ExchangeVersion DEFAULT_VERSION = ExchangeVersion.Exchange2010;
  public ServiceSettings settings;
  public ExchangeVersion version = DEFAULT_VERSION;
  public ExchangeServiceBuilder serviceBuilder = new ExchangeServiceBuilder();
  public ExchangeService service;
  public ClientInfo clientInfo;

  public final VersionPrefs connector;

  public ExchangeServiceManager(Context context) {
    connector = new VersionPrefs(context);
  }
  
  /**
   * Closes the service, clears its httpContext and nulls the field; with no service it only resets
   * the field. The service must be a ConnectionSession, as buildService returns.
   */
  public void closeService() {
    if (service != null) {
      TraceLog.info(this, "ExchangeServiceManager", "Closing previous Exchange service connection");
      service.close();
      ((EwsConnection.ConnectionSession) service).httpContext = null;
    }
    service = null;
  }
}
