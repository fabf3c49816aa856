/*
 * Works out which Exchange protocol version to request and hands it to a listener, running on an
 * AsyncTask worker thread. negotiate first checks VersionPrefs for a stored version and its
 * timestamp, and reports a fresh one as is. Otherwise it builds a service through the manager held
 * by the ExchangeServiceHolder source and binds the root folder as a probe. It then maps the
 * server's major and minor version to an ExchangeVersion and stores it. Every outcome except a
 * NullPointerException ends in one handleVersionChangedResult call, which reports the version
 * found or falls back to DEFAULT_VERSION.
 */
package exchange.version.negotiation;

import microsoft.exchange.webservices.data.core.ExchangeServerInfo;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.property.complex.FolderId;
import android.os.AsyncTask;
import android.util.Log;

import app.exchange.service.ExchangeServiceHolder;
import app.exchange.service.ExchangeServiceManager;
import app.exchange.service.VersionChangeHandler;

import exchange.version.state.UnsupportedVersionException;
import exchange.version.state.VersionContext;
import exchange.version.state.VersionPrefs;
import exchange.version.state.VersionResult;
import exchange.version.state.VersionSource;

import network.logging.TraceLog;


import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

public class VersionNegotiator extends AsyncTask<Void, Void, Void> {

    /**
     * Must be an ExchangeServiceHolder, because negotiate casts it to reach the service manager.
     */
    public final VersionSource source;
    public final VersionPrefs versionCache;
    /**
     * Must be a VersionChangeHandler, because handleVersionChangedResult casts it before each
     * call.
     */
    public final VersionListener listener;

    public VersionNegotiator(VersionPrefs cache,
                             VersionSource source,
                             VersionListener listener) {
        this.versionCache = cache;
        this.source = source;
        this.listener = listener;
    }

    /**
     * The listener is called from inside negotiate, so it runs on this worker thread and not on
     * the main thread.
     */
    @Override
    public Void doInBackground(Void... params) {
        negotiate();
        return null;
    }

    public void negotiate() {
        // context.prefs is the same versionCache object, so versions stored below are what later
        // runs read back.
        VersionContext context = new VersionContext(source, versionCache);

        ExchangeVersion versionWasChangedTo = ExchangeServiceManager.DEFAULT_VERSION;
        VersionResult result;

        // The stored version is renegotiated when missing or older than 12 hours.
        boolean needUpdate = true;
        if (versionCache.getVersion() != null) {
            long lastUpdate = versionCache.preferences.getLong("EXCHANGE_LAST_UPDATE", -1L);
            // Example: a version stored at time t counts as fresh up to and including t +
            // 43200000, and is renegotiated from one millisecond later. A timestamp of -1 always
            // forces renegotiation.
            if (lastUpdate != -1L && lastUpdate + 43200000L >= System.currentTimeMillis()) {
                needUpdate = false;
            }
        }

        if (needUpdate) {
            ExchangeServiceManager serviceManager = ((ExchangeServiceHolder) context.source).manager;
            ExchangeService service = serviceManager.serviceBuilder.buildService(serviceManager.settings,
                    versionWasChangedTo, serviceManager.clientInfo);

            try {
                // This is the probe request, and getServerInfo is read only after it succeeds. A
                // failure here leaves the stored version and timestamp untouched, so the next run
                // probes again.
                Folder.bind(service, new FolderId(WellKnownFolderName.Root), PropertySet.IdOnly);
            } catch (NullPointerException e) {
                TraceLog.log(Log.ERROR, "EwsVersionNegotiator", context, "Negotiate error", e);
                // The exception is logged and rethrown, so the listener is not notified and the
                // exception leaves doInBackground.
                throw e;
            } catch (Exception e) {
                TraceLog.log(Log.ERROR, "EwsVersionNegotiator", context, "Not supported exchange version", e);
                // A no-arg result has hasVersion false, so the listener gets DEFAULT_VERSION.
                result = new VersionResult();
                handleVersionChangedResult(result);
                return;
            }

            ExchangeServerInfo serverVersion = service.getServerInfo();
            ExchangeVersion version = null;
            try {
                // major*100 + minor*10. For example, 14.2 gives 1420, which maps to Exchange2010_SP2.
                // 15.x (Exchange 2013 and later) gives 1500 and up; the library requests at most
                // Exchange2010_SP2, which those servers answer too, and the version they report
                // stays in the service's server info (see ServerVersions).
                long wellVersion = serverVersion.getMajorVersion() * 100L + serverVersion.getMinorVersion() * 10L;

                // Example: 14.1 gives 1410 and Exchange2010_SP1, and 14.0 gives 1400 and
                // Exchange2010. 12.1 gives 1210, which leaves version null and takes the exception
                // path.
                if (wellVersion >= 1420) {
                    version = ExchangeVersion.Exchange2010_SP2;
                } else if (wellVersion >= 1410) {
                    version = ExchangeVersion.Exchange2010_SP1;
                } else if (wellVersion >= 1400) {
                    version = ExchangeVersion.Exchange2010;
                }

                if (version != null) {
                    // setVersion also stamps the current time, which restarts the 12-hour window.
                    context.prefs.setVersion(version);
                } else {
                    throw new UnsupportedVersionException(String.format("Not supported version of Exchange: %d.%d", serverVersion.getMajorVersion(), serverVersion.getMinorVersion()));
                }
            } catch (UnsupportedVersionException e) {
                // Servers below 14.0 are stored as Exchange2010 with a fresh timestamp. For the
                // next 12 hours, runs report Exchange2010 from the cache, while this run reports
                // DEFAULT_VERSION.
                context.prefs.setVersion(ExchangeVersion.Exchange2010);
                result = new VersionResult();
                handleVersionChangedResult(result);
                return;
            }

            result = new VersionResult(version);
        } else {
            // The version is re-read from prefs. It was non-null at the freshness check, so this
            // normally gives a result with hasVersion true.
            ExchangeVersion previousVersion = context.prefs.getVersion();
            result = new VersionResult(previousVersion);
        }

        handleVersionChangedResult(result);
    }

    private void handleVersionChangedResult(VersionResult result) {
        if (result.hasVersion) {
            ((VersionChangeHandler) listener).onVersionChanged(result.version);
            TraceLog.info(this, TAG, String.format("Exchange version negotiated: %s", result.version));
        } else {
            ((VersionChangeHandler) listener).onVersionChanged(ExchangeServiceManager.DEFAULT_VERSION);
            TraceLog.warn(this, TAG, TraceLog.format("Exchange version negotiation failed. Rollback to minimal supported version: %s", ExchangeServiceManager.DEFAULT_VERSION));
        }
    }

    private static final String TAG = "ExchangeVersionValidator";
}
