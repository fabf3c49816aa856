/*
 * Reports Exchange account details, Autodiscover results and a live EWS connection test into the
 * caller's map, one check per call, with the check chosen by ExchangeCheckType ordinal. The
 * account and EWS checks each read the account from AccountManager; the EWS check also creates a
 * connection through ConnectionFactory, initializes it with the account credentials and times a
 * bind to the default folder. Each check writes values or a status string and lowers the returned
 * Outcome to Impaired or Failed when data is missing or the server cannot be reached.
 */
package app.diagnostics;

import microsoft.exchange.webservices.data.core.ExchangeServerInfo;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.ExchangeServiceBase;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.gcs2.AppConstants;
import app.gcs2.ServiceLocator;
import app.exchange.service.EwsConnection;
import app.exchange.service.ServiceSettings;
import app.sync2.ConnectionFactory;
import adal.ui.AdalManager;
import app.notes.list.AppHelpers;

import com.garrobex.account.AccountManager;
import com.garrobex.account.ExchangeAccount;
import com.solmetro.diagnostics.DiagsApi;
import com.solmetro.utils.Application;
import com.solmetro.utils.GWAccount;
import com.solmetro.utils.R;

import email.autodiscover.GemsAutoDiscover;

import java.util.Map;

/**
 * Collects Exchange account, Autodiscover and EWS diagnostics. Each check folds problems into the
 * outcome with combine.
 */
public class ExchangeDiagnosticsCollector extends DiagsApi.Collector {

    /**
     * Number of ExchangeCheckType constants, currently three; it serves as the collector version.
     */
    public static final int COLLECTOR_VERSION = ExchangeCheckType.values().length;
    /**
     * Registers under the simple class name with the ACCOUNT, AUTODISCOVER and EXCHANGE sections.
     */
    public static final DiagsApi.CollectorInfo COLLECTOR_INFO = new DiagsApi.CollectorInfo(
            ExchangeDiagnosticsCollector.class.getSimpleName(), R.string.exchange_collector, R.string.exchange_collector_description,
            COLLECTOR_VERSION, new String[]{DiagsManager.Section.ACCOUNT.toString(), DiagsManager.Section.AUTODISCOVER.toString(), DiagsManager.Section.EXCHANGE.toString()});

    public ExchangeDiagnosticsCollector(Context context) {
        super(context);
    }

    @Override
    public DiagsApi.CollectorInfo getInfo() {
        return COLLECTOR_INFO;
    }

    @Override
    public String getTitle(int validationType) {
        // Ordinals map 0 to the EWS check, 1 to Autodiscover and 2 to the account check; other
        // values throw ArrayIndexOutOfBoundsException.
        return ExchangeCheckType.getDisplayName(ExchangeCheckType.values()[validationType]);
    }

    /**
     * Reordering constants changes which validationType runs which check.
     */
    public enum ExchangeCheckType {

        EWS_DATA("Exchange Web Services (EWS) Check"),
        AUTODISCOVER_DATA("Exchange Autodiscover"),
        ACCOUNT_DATA("Account Check");

        private final String mDisplayName;

        ExchangeCheckType(String displayName) {
            mDisplayName = displayName;
        }

        public static String getDisplayName(ExchangeCheckType type) {
            return type.mDisplayName;
        }
    }

    /**
     * Collects Exchange diagnostic information into the given map.
     *
     */
    @Override
    public Outcome execute(int validationType, Map<String, Object> userData, long timeRemainingInMillis) {
        Outcome result = Outcome.Passed;

        switch (ExchangeCheckType.values()[validationType]) {
            case ACCOUNT_DATA: {
                ExchangeAccount account = AccountManager.getAccountManager().getExchangeAccount();
                // With no Exchange account the check fails and writes no Account keys.
                if (account != null) {
                    String managerName = account.getAccountManagerName();
                    String username = account.getUsername();
                    String domain = account.getDomain();
                    String server = account.getServer();
                    boolean isEnabled = account.isEnabled();
                    GWAccount gwAccount = account.getGWAccount();
                    userData.put("Account/accountManagerName", managerName);
                    userData.put("Account/username", username);
                    userData.put("Account/domain", domain);
                    userData.put("Account/server", server);
                    userData.put("Account/enabled", isEnabled);
                    userData.put("Account/accountType", gwAccount.type);
                } else {
                    result = combine(result, Outcome.Failed);
                }
                break;
            }

            case AUTODISCOVER_DATA: {
                // Get the results from AutoDiscover service
                Bundle bundle = GemsAutoDiscover.getAutoDiscoverBundle();

                // An empty bundle means Autodiscover produced nothing; the check is impaired and
                // stops after writing only the status.
                if (bundle.isEmpty()) {
                    result = combine(result, Outcome.Impaired);
                    userData.put("Exchange/autoDiscoverStatus", "AutoDiscover failed");
                    break;
                }
                // Missing keys read as empty strings and a missing SSL flag as false.
                String username = bundle.getString("Username", "");
                String domain = bundle.getString("Domain", "");
                String server = bundle.getString("Server", "");
                final boolean sslError = bundle.getBoolean("SSLError", false);

                // Success needs a username and a server, while the domain may be empty; username
                // "user1" with an empty server counts as failed, and the SSL error flag is still
                // recorded.
                final boolean autodiscoverSuccess = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(server);
                if (autodiscoverSuccess) {
                    userData.put("Exchange/autoDiscoverUsername", username);
                    userData.put("Exchange/autoDiscoverDomain", domain);
                    userData.put("Exchange/autoDiscoverServer", server);
                } else {
                    result = combine(result, Outcome.Impaired);
                }
                userData.put("Exchange/autoDiscoverSslError", sslError);
                userData.put("Exchange/autoDiscoverStatus", autodiscoverSuccess ? "AutoDiscover successful" : "AutoDiscover failed");
                break;
            }

            case EWS_DATA: {
                String ewsStatus;
                EwsConnection connection = null;
                // Connections are only created for the TASKS and NOTES app types; for any other
                // type connection stays null and the check fails below.
                if (AppConstants.appType == AppConstants.AppType.TASKS || AppConstants.appType == AppConstants.AppType.NOTES) {
                    ConnectionFactory factory = ServiceLocator.get(ConnectionFactory.class);
                    connection = factory.createConnection();
                }

                ExchangeAccount account = AccountManager.getAccountManager().getExchangeAccount();
                // The account test comes first, so with neither account nor connection the status
                // is "Error: No account".
                if (account == null) {
                    result = combine(result, Outcome.Failed);
                    ewsStatus = "Error: No account";
                } else if (connection == null) {
                    result = combine(result, Outcome.Failed);
                    ewsStatus = "Error: Connection cannot be created";
                } else {
                    String bearerToken;
                    // Certificate-style authentication is flagged when any of the EAS certificate,
                    // KCD or modern authentication options is on.
                    final boolean easAuthCert = Application.isEasAuthCertUsed() || Application.isKcdEnabled() || AppHelpers.isModernAuthEnabled();
                    final boolean isModernAuthEnabled = AppHelpers.isModernAuthEnabled();
                    // A bearer token is only requested silently when modern authentication is
                    // enabled; otherwise null is passed.
                    bearerToken = !isModernAuthEnabled ? null : AdalManager.getInstance().acquireTokenSilently();

                    connection.initialize(new ServiceSettings(account.getUsername(), account
                            .getPassword(), account.getDomain(), account.getServer(), easAuthCert, true, isModernAuthEnabled, bearerToken));
                    // Runs after initialize, and sessionHolder is read only after it returns.
                    AppHelpers.awaitVersionNegotiation();

                    // Get server information
                    userData.put("Exchange/exchangeVersionProtocol", connection.sessionHolder.version);
                    ExchangeService service = connection.sessionHolder.service;
                    // A null service leaves the URL key as an empty string.
                    userData.put("Exchange/EWSServerURL", service != null ? service.getUrl().toString() : "");

                    // Get folder information
                    long startTime = System.currentTimeMillis();
                    final Folder inbox = connection.getDefaultFolder();
                    // Elapsed milliseconds for getDefaultFolder, recorded even when the folder
                    // comes back null.
                    long bindingTime = System.currentTimeMillis() - startTime;
                    userData.put("Exchange/bindingTime", bindingTime);

                    // A missing default folder is reported as the server being unreachable.
                    if (inbox == null) {
                        result = combine(result, Outcome.Failed);
                        ewsStatus = "Error: Unreachable";
                    } else {
                        String serverInfo = "Unknown";
                        ExchangeServiceBase serverInfoObj = inbox.getService();
                        if (serverInfoObj != null) {
                            ExchangeServerInfo versionInfo = serverInfoObj.getServerInfo();
                            if (versionInfo != null) {
                                // Formats the version as major.minor, so 15 and 1 give "15.1";
                                // without a service or server info the value stays "Unknown".
                                serverInfo = versionInfo.getMajorVersion() + "." + versionInfo.getMinorVersion();
                            }
                        }
                        userData.put("Exchange/exchangeVersionServerInfo", serverInfo);
                        ewsStatus = "Connected";
                    }
                }
                // Each EWS path ends with exactly one of the four status strings.
                userData.put("Exchange/ewsStatus", ewsStatus);
                break;
            }
        }

        return result;
    }

}
