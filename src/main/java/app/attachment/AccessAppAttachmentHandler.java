/*
 * Opens an attachment by handing its file to another application found through the GD
 * service-provider lookup. open lists the providers of TransferFileResponseHandler.service, keys
 * them by address and takes the first whose identifier begins with one of two fixed prefixes,
 * returning 2 when none does. Otherwise ViewAccessAttachmentInteractor produces the attachment's
 * temporary file path, and open sends that path to the chosen application as a "transferFile"
 * request through IccClient, with TransferFileResponseHandler as the reply handler. The returned
 * code only reports whether a target was found; the outcome of the send is only logged.
 */
package app.attachment;

import android.content.Context;

import app.gcs2.AppLog;
import app.gcs.transfer.IccClient;
import app.gcs.transfer.ServiceId;
import app.common.identifier.Identifier;
import app.tasks.transfer.TransferFileResponseHandler;

import com.garrobex.attachment.AttachmentEntity;
import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * {@link AttachmentHandler} for opening attachments in the Access application.
 *
 * @param viewAccessAttachmentInteractor Interactor with which to perform
 * attachment data retrieval and handling a temporary file with data written to it.
 * @param accessAppStarter Action starter.
 */
public class AccessAppAttachmentHandler implements AttachmentHandler {

    /**
     * Produces the temporary file path for an attachment; each call of open subscribes once and
     * does the transfer when the path is emitted.
     */
    public final ViewAccessAttachmentInteractor viewAccessAttachmentInteractor;
    /**
     * Never started or called here; open only passes it as the first argument of the two result
     * log calls.
     */
    public final AttachmentHelper accessAppStarter;

    public AccessAppAttachmentHandler(
            ViewAccessAttachmentInteractor viewAccessAttachmentInteractor,
            AttachmentHelper accessAppStarter,
            int defaultsMask) {
        AttachmentHelper starter;
        // The value 2 bit of defaultsMask decides the starter: set gives a new AttachmentHelper,
        // clear keeps the passed starter.
        if ((defaultsMask & 2) != 0) {
            starter = new AttachmentHelper();
        } else {
            starter = accessAppStarter;
        }

        this.viewAccessAttachmentInteractor = viewAccessAttachmentInteractor;
        this.accessAppStarter = starter;
    }

    @Override
    public int open(Context context, AttachmentEntity attachment) {
        // The same service id and version are used for the lookup and later for sendMessage, so
        // the chosen application is one that advertises the service being invoked.
        ServiceId consumedService = TransferFileResponseHandler.service;
        HashMap<String, GDServiceProvider> supportedGDAppsMap;
        // The lookup is synchronized on IccClient, so it does not overlap other code locking that
        // class.
        synchronized (IccClient.class) {
            try {
                Vector<GDServiceProvider> providers = GDAndroid.getInstance()
                        .getServiceProvidersFor(consumedService.id, consumedService.version,
                                GDServiceType.GD_SERVICE_TYPE_APPLICATION);
                supportedGDAppsMap = new HashMap<>(providers.size());
                for (GDServiceProvider provider : providers) {
                    // Skip this application itself.
                    if (provider.getIdentifier().equals(GDAndroid.getInstance().getApplicationId())) {
                        continue;
                    }
                    String address = provider.getAddress();
                    // Drop a trailing receiving activity name from the address.
                    if (address.substring(address.lastIndexOf('.') + 1).equalsIgnoreCase("IccReceivingActivity")) {
                        address = address.substring(0, address.lastIndexOf('.'));
                    }
                    // Providers sharing an address overwrite each other, so the later one in the
                    // provider list wins; for example a.b.IccReceivingActivity and a.b both end up
                    // under key a.b.
                    supportedGDAppsMap.put(address, provider);
                }
            } catch (GDNotAuthorizedError e) {
                AppLog.logError(IccClient.class, "libgcs", "getSupportedAppList: " + e, e);
                // An unauthorized lookup is treated as having no providers, which leads to the
                // return of 2 below rather than an exception.
                supportedGDAppsMap = new HashMap<>();
            }
        }

        // The linked map is filled by iterating a HashMap, so its order is the HashMap's order,
        // not the order of the provider list.
        Map<String, Identifier> gdAppsMap =
                com.google.common.collect.Maps.newLinkedHashMapWithExpectedSize(supportedGDAppsMap.size());
        for (Map.Entry<String, GDServiceProvider> entry : supportedGDAppsMap.entrySet()) {
            gdAppsMap.put(entry.getKey(), new Identifier(entry.getValue().getIdentifier()));
        }

        String accessAppIdentifier = "";
        // The first entry whose identifier starts with either prefix wins; the false argument
        // makes the prefix test case-sensitive.
        for (Map.Entry<String, Identifier> entry : gdAppsMap.entrySet()) {
            Identifier identifier = entry.getValue();
            if (kotlin.text.StringsKt.startsWith(identifier.value, "com.solmetro.goodaccess", false)
                    || kotlin.text.StringsKt.startsWith(identifier.value, "com.solmetro.gdgma", false)) {
                accessAppIdentifier = identifier.value;
                break;
            }
        }

        if (accessAppIdentifier.length() <= 0) {
            return 2; // Can't find supported app
        }

        // A final copy is needed because accessAppIdentifier is reassigned above and so cannot be
        // captured by the anonymous observer.
        final String appIdentifier = accessAppIdentifier;
        // The attachment is the interactor's parameter; the value its observable emits is cast to
        // String in onNext and used as the file path.
        viewAccessAttachmentInteractor.execute(new io.reactivex.observers.DisposableObserver() {

            @Override
            public void onNext(Object o) {
                String absoluteTemporaryAttachmentPath = (String) o;
                AttachmentHelper starter = accessAppStarter;
                TransferFileResponseHandler handler = TransferFileResponseHandler.INSTANCE;
                boolean isInvoked = true;
                String[] attachments = {absoluteTemporaryAttachmentPath};

                AppLog.logErrorMessage(handler, "libgcs", "invoke: appAddress=" + appIdentifier);
                try {
                    IccClient client = IccClient.INSTANCE;
                    ServiceId service = TransferFileResponseHandler.service;
                    // The request carries no parameters and the single temporary path as its
                    // attachment; the returned request id is only logged.
                    AppLog.logErrorMessage(handler, "libgcs",
                            "invoke requestId=" + client.sendMessage(appIdentifier, service.id, service.version,
                                    "transferFile", null, attachments,
                                    GDICCForegroundOptions.PreferPeerInForeground, handler));
                } catch (GDServiceException gdServiceException) {
                    AppLog.logVerboseMessage(handler, "libgcs", "invoke: " + gdServiceException);
                    // Only a GDServiceException marks the invocation as failed, which selects the
                    // failure log below instead of the success one.
                    isInvoked = false;
                }

                if (isInvoked) {
                    AppLog.logErrorMessage(starter, "interoperability",
                            "Successfully invoked Access application");
                } else {
                    AppLog.logVerboseMessage(starter, "interoperability",
                            "Failed to open Access application (" + appIdentifier + ", path: "
                                    + AppLog.describe(absoluteTemporaryAttachmentPath) + ')');
                }
            }

            @Override
            public void onError(Throwable e) {
                AppLog.logInfoMessage(this, "interoperability",
                        "Error when opening html file: " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        }, attachment);
        // Returns 0 as soon as the work is handed to the interactor, before the path is produced
        // or sent.
        return 0; //Result success
    }
}
