/*
 * Client side of ICC requests, shared through the INSTANCE singleton. sendMessage registers this
 * object as the GD service client listener on its first call and also stores it in
 * AuthorizationManager. It then sends the request and files the caller's ReplyHandler under the
 * returned request id. When the GD library delivers a reply, onReceiveMessage removes the handler
 * for that id and passes it a ServiceReply, so each stored handler is called at most once.
 */
package app.gcs.transfer;

import app.gcs2.AppLog;
import app.gcs2.ProviderFilter;
import app.launcher.AuthorizationManager;
import launcher.util.LauncherLog;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Inter-Container Communications
 * Common Client API
 */
public class IccClient implements GDServiceClientListener
{
    public static final IccClient INSTANCE = new IccClient();

    /**
     * sendMessage adds entries and onReceiveMessage removes them. A reply whose id was never
     * stored, or that arrives a second time, finds no handler and is only logged.
     */
    public final Map<String, ReplyHandler> pendingHandlers = new ConcurrentHashMap<>();
    /**
     * compareAndSet on this flag lets only the first sendMessage call register the listener, even
     * when calls overlap. The flag stays set after a failed registration, so later calls skip that
     * step.
     */
    public final AtomicBoolean listenerRegistered = new AtomicBoolean(false);

    public boolean canUseService(String id, String version) {
        try {
            GDAndroid gd = GDAndroid.getInstance();
            List<GDServiceProvider> providers = ProviderFilter.filterProviders(gd.getServiceProvidersFor(id, version, GDServiceType.GD_SERVICE_TYPE_APPLICATION));
            return (providers != null && providers.size() > 0);

        } catch (GDNotAuthorizedError nae) {
            AppLog.logVerboseWithThrowable(IccClient.class, "libgcs", "canUseService: " + nae, nae);
            return false;
        }
    }

    public String sendMessage(String destApp, String id, String version, String method,
                              Object params, String[] attachments, GDICCForegroundOptions options,
                              ReplyHandler replyHandler)
            throws GDServiceException
    {
        if (listenerRegistered.compareAndSet(false, true)) {
            try {
                GDServiceClient.setServiceClientListener(this);
                AuthorizationManager manager = AuthorizationManager.getInstance();
                LauncherLog.logInfo(AuthorizationManager.class, "setClientServiceListener");
                manager.listener = this;
            } catch (GDServiceException e) {
                AppLog.logInfoMessage(this, "gp-icc", "Cannot set ICC Service Client Listener: " + e.getMessage());
                // The unchecked RuntimeException is not caught by the GDServiceException handlers
                // in EmailSender and UrlOpener.
                throw new RuntimeException("Cannot start ICC service client");
            }
        }

        String requestId = GDServiceClient.sendTo(destApp, id, version, method, params, attachments, options);
        // A null request id stores no handler, so no reply can be routed for it; the null is still
        // returned to the caller.
        if (requestId != null)
            pendingHandlers.put(requestId, replyHandler);
        return requestId;
    }

    @Override
    public void onMessageSent(String s, String requestId, String[] strings) {
        AppLog.logWarningMessage(this, "gp-icc", "Message sent.");
    }

    @Override
    public void onReceivingAttachments(String s, int i, String s1) { }

    @Override
    public void onReceivingAttachmentFile(String s, String s1, long l, String s2) { }

    @Override
    public void onReceiveMessage(String clientAppName, Object payload, String[] replyAttachments, String requestId) {
        AppLog.logErrorMessage(this, "gp-icc", "onReceiveMessage: requestId=" + requestId);
        // A reply without a request id can't be matched to a handler and is dropped.
        if (requestId == null) {
            AppLog.logVerboseMessage(this, "gp-icc", "onReceiveMessage: null requestId! (app=" + clientAppName + ")");
            return;
        }

        ReplyHandler handler = pendingHandlers.remove(requestId);
        if (handler != null) {
            handler.handleReply(new ServiceReply(clientAppName, payload, replyAttachments, requestId));
        } else {
            AppLog.logWarningMessage(this, "gp-icc", "onReceiveMessage: no handler for request " + requestId + "!");
        }
    }
}
