/*
 * Turns ServiceSettings into a ready EWS session. It completes the server address to an endpoint
 * URI, configures an HTTP client with timeouts, chooses bearer-token or username/password
 * authentication, and sets a user agent built from the client context. The result is an
 * EwsConnection.ConnectionSession returned as an ExchangeService. ExchangeServiceManager stores
 * it, and VersionChangeHandler rebuilds it when the version changes; without a usable URL no
 * session is built.
 */
package app.exchange.service;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.SecretUtils;
import app.sync.ews.SyncContext;

import com.solmetro.gd.apache.http.auth.AuthScope;
import com.solmetro.gd.apache.http.auth.NTCredentials;
import com.solmetro.gd.apache.http.params.BasicHttpParams;
import com.solmetro.gd.apache.http.params.HttpConnectionParams;
import com.solmetro.gd.apache.http.params.HttpParams;
import com.solmetro.gd.apache.http.protocol.BasicHttpContext;
import com.solmetro.gd.apache.http.protocol.HttpContext;
import com.solmetro.gd.net.GDHttpClient;
import com.solmetro.utils.Application;

import microsoft.exchange.webservices.data.core.ExchangeService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

import network.logging.TraceLog;

import util.secure.Secret;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import org.apache.commons.lang3.StringUtils;

public class ExchangeServiceBuilder {
  public final ConnectionOptions endpointHelper;

  public ExchangeServiceBuilder() {
    endpointHelper = new ConnectionOptions();
  }

  /**
   * Returns null when the URL is empty or not a valid URI; clientInfo must be a SyncContext,
   * because it is cast below.
   */
  public ExchangeService buildService(ServiceSettings settings, ExchangeVersion version, ClientInfo clientInfo) {
    TraceLog.log(Log.VERBOSE, "ExchangeServiceManager", this, "Creating Exchange service", null);

    // Completes the entered server address to a full EWS endpoint URI.
    String url = settings.url;
    URI uri;
    if (!StringUtils.isEmpty(url)) {
      try {
        String trimmedUrl = url.trim();
        // An address with no scheme gets https. Example: a bare host name gains the https scheme
        // and, having no path, the /EWS/Exchange.asmx suffix; a path of just / gets
        // EWS/Exchange.asmx appended; any longer path is kept as entered.
        uri = new URI(trimmedUrl.contains("://") ? trimmedUrl : "https://" + trimmedUrl);
        if (StringUtils.isEmpty(uri.getScheme())) {
          uri = new URI("https://" + uri.toString());
        }
        String path = uri.getPath();
        if (StringUtils.isEmpty(path)) {
          uri = new URI(uri.toString() + "/EWS/Exchange.asmx");
        } else if ("/".equals(path)) {
          uri = new URI(uri.toString() + "EWS/Exchange.asmx");
        }
      } catch (URISyntaxException e) {
        TraceLog.errorWithThrowable("EwsEndpointBuilder", "Exchange server URI contains invalid character", e);
        // An invalid character leaves uri null, which ends the build below.
        uri = null;
      }
    } else {
      uri = null;
    }

    if (uri == null) {
      TraceLog.warn(this, "ExchangeServiceManager", "Incorrect server url entered. Can't build EWS endpoint.");
      return null;
    }

    final boolean ignoreCrt = settings.trustAll;

    final HttpParams httpParams;
    {
      httpParams = new BasicHttpParams();
      // 20 s connect timeout, 60 s socket read timeout and an 8 KB socket buffer.
      HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
      HttpConnectionParams.setSoTimeout(httpParams, 60 * 1000);
      HttpConnectionParams.setSocketBufferSize(httpParams, 8 * 1024);
    }

    GDHttpClient client = new GDHttpClient();
    client.setParams(httpParams);

    // With trustAll set, host name and peer certificate checks are turned off on this client.
    if (ignoreCrt) {
      client.disableHostVerification();
      client.disablePeerVerification();
    }
    HttpParams params = client.getParams();
    // Requests are sent without waiting for a 100-continue reply.
    params.setBooleanParameter("http.protocol.expect-continue", false);

    boolean useBearerToken = settings.useBearerToken;
    String bearerToken = settings.bearerToken;
    EwsConnection.ConnectionSession session = new EwsConnection.ConnectionSession(version);

    HttpContext context;
    // A non-empty bearer token goes into an Authorization header on the session, and no client
    // credentials are set; an empty token falls through to the username/password branch.
    if (useBearerToken && !TextUtils.isEmpty(bearerToken)) {
      context = new BasicHttpContext();
      String string = "Bearer " + bearerToken;
      session.getHttpHeaders().put("Authorization", string);
    } else {
      context = new BasicHttpContext();

      // Anonymous sessions get neither a token nor credentials.
      if (!settings.anonymous) {
        String username = settings.username;
        Secret password = settings.password;

        // Credentials are set only for a non-empty username and a password whose key differs from
        // SecretUtils.emptyKey; otherwise the session carries none.
        if (!TextUtils.isEmpty(username) && password != null
            && !password.key.equals((String) SecretUtils.emptyKey.getValue())) {
          StringBuilder sb = new StringBuilder();
          // The password's characters are copied into the builder, so both credential objects
          // receive the same string.
          password.writeTo(sb::append);

          // Port -1 in AuthScope matches any port on the server authority; the same authority is
          // passed to NTCredentials as the workstation.
          client.getCredentialsProvider().setCredentials(
            new AuthScope(uri.getAuthority(), -1),

            new NTCredentials(
              username,
              sb.toString(),
              uri.getAuthority(),
              settings.domain
            )
          );
          // The library sends its own requests, so it gets the credentials as well.
          session.setCredentials(new WebCredentials(username, sb.toString(), settings.domain));
          // Empties the builder once both credential objects are made.
          sb.setLength(0);

          List<String> lvl3 = new ArrayList<String>(3);
          lvl3.add("NTLM");
          lvl3.add("Digest");
          lvl3.add("Basic");

          // Scheme preference when the server offers several: NTLM, then Digest, then Basic.
          context.setAttribute("http.auth.scheme-pref", lvl3);
        }
      }
    }

    // Client, context and endpoint are attached after authentication is configured.
    session.httpClient = client;
    session.httpContext = context;
    session.setUrl(uri);

    // Throws ClassCastException if clientInfo is not a SyncContext.
    SyncContext syncContext = (SyncContext) clientInfo;
    // Layout: Good3, folderName, a dash, app version, a dash, device model, a slash and the OS
    // release, then a slash and the container id when one is found.
    StringBuilder userAgent = new StringBuilder("Good3");
    userAgent.append(SyncContext.folderName);
    userAgent.append("-");
    userAgent.append(Application.getVersionName(syncContext.context));
    userAgent.append("-");
    userAgent.append(Build.MODEL);
    userAgent.append("/");
    userAgent.append(Build.VERSION.RELEASE);
    // The container id comes from the provider, else from the deviceContainerId shared preference;
    // if neither has one, it stays empty and the suffix is left off.
    String containerId = syncContext.containerIdProvider.getContainerId();
    if (!StringUtils.isNotEmpty(containerId)) {
      containerId = Application.instance.getSharedPreferences("generalPreferences", 0).getString("deviceContainerId", null);
      if (StringUtils.isEmpty(containerId)) {
        containerId = "";
      }
    }
    if (StringUtils.isNotEmpty(containerId)) {
      userAgent.append("/");
      userAgent.append(containerId);
    }
    // The user agent is cut to at most 64 characters.
    session.setExactUserAgent(userAgent.length() > 64 ? userAgent.substring(0, 64) : userAgent.toString());

    return session;
  }
}
