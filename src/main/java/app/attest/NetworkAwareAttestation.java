/*
 * Wraps an attestation request so it can be made before the device has network access. The
 * constructor runs an AttestRunnable at once when ConnectivityChecker reports a connection.
 * Otherwise it registers a connectivity-change receiver and a NetworkSubscription that holds the
 * runnable. Until the runnable sets attestationTask, listener registrations are queued in
 * synchronized lists; after that they are forwarded to the delegate's task. The runnable drains
 * those lists, so both classes share these public fields.
 */
package app.attest;

import android.content.IntentFilter;
import android.util.Log;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.AttestationTask;
import com.garrobex.attestation.network.ConnectivityChecker;
import com.garrobex.attestation.network.NetworkHandler;
import com.garrobex.attestation.network.NetworkSubscription;
import com.garrobex.attestation.network.SubscriptionSet;
import com.garrobex.attestation.impl.SafetyNetAttestationBuilder;
import com.garrobex.attestation.impl.NetworkAwareClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

public final class NetworkAwareAttestation implements AttestationTask
{

    /**
     * Pending failure listeners; they are only filled while attestationTask is null, and
     * AttestRunnable copies them onto the real task.
     */
    public final List failureListeners;
    /**
     * Null until AttestRunnable.run stores the delegate's task; the null checks in the add methods
     * decide between forwarding and queuing.
     */
    public AttestationTask attestationTask;
    public final List successListeners;
    public final NetworkAwareClient client;

    public NetworkAwareAttestation(final NetworkAwareClient client, final byte[] nonce, final String keyAlias)
    {
        this.client = client;
        // Both lists must exist before attestRunnable.run can be called below, because run
        // iterates them under their locks; creating them later would hand run null lists.
        this.successListeners = Collections.synchronizedList(new ArrayList());
        this.failureListeners = Collections.synchronizedList(new ArrayList());
        final AttestRunnable attestRunnable = new AttestRunnable(this, nonce, keyAlias);

        // attest right away when the network is up, otherwise once it becomes available
        final NetworkHandler handler = new NetworkHandler(NetworkAwareClient.getClientContext(client));
        SafetyNetAttestationBuilder.getLogger(handler.clientContext.builder)
                                   .log(Level.INFO,
                                        "SNETLIB executeTaskWhenNetworkIsAvailable "
                                        + AttestRunnable.class.getSimpleName());
        // On the connected path the runnable runs synchronously inside the constructor, so
        // attestationTask is already set when construction returns and later listeners skip the
        // queue.
        if(ConnectivityChecker.isConnected(handler.clientContext.context))
        {
            SafetyNetAttestationBuilder.getLogger(handler.clientContext.builder)
                                       .log(Level.INFO,
                                            "SNETLIB executeTaskWhenNetworkIsAvailable net ON " + handler.subscribed);
            attestRunnable.run();
            handler.unsubscribeFromNetworkUpdates();
            return;
        }
        SafetyNetAttestationBuilder.getLogger(handler.clientContext.builder)
                                   .log(Level.INFO,
                                        "SNETLIB executeTaskWhenNetworkIsAvailable net OFF " + handler.subscribed);
        // A freshly created handler is expected to be unsubscribed; if the flag is already set,
        // this throws IllegalStateException before any receiver is registered.
        if(handler.subscribed)
        {
            throw new IllegalStateException("unexpected");
        }
        // On the offline path attestationTask stays null, so listeners queue until the
        // subscription added below eventually gets the runnable executed.
        handler.clientContext.context.registerReceiver(handler.receiver,
                                                       new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        final NetworkSubscription subscription = handler.subscription = new NetworkSubscription(handler, attestRunnable);
        final SubscriptionSet subscriptions = handler.subscriptionSet;
        Log.e("SNETLIB", "Network addListener " + NetworkSubscription.class.getSimpleName());
        subscriptions.entries.add(subscription);
        // The handler is marked subscribed only after both the receiver and the subscription entry
        // are in place.
        handler.subscribed = true;
        SafetyNetAttestationBuilder.getLogger(handler.clientContext.builder)
                                   .log(Level.INFO, "SNETLIB NetworkHandler subscribeForNetworkUpdates");
    }

    @Override
    public final AttestationTask addOnFailureListener(final AttestationFailureListener attestationFailureListener)
    {
        // The method returns this rather than the inner task, so chained calls keep passing
        // through this queue-or-forward check.
        if(null != this.attestationTask)
        {
            SafetyNetAttestationBuilder.getLogger(NetworkAwareClient.getClientContext(this.client).builder)
                                       .log(Level.INFO,
                                            "SNETLIB SNetNetworkAwareClient addOnFailureListener");
            this.attestationTask.addOnFailureListener(attestationFailureListener);
        }
        else
        {
            SafetyNetAttestationBuilder.getLogger(NetworkAwareClient.getClientContext(this.client).builder)
                                       .log(Level.INFO,
                                            "SNETLIB SNetNetworkAwareClient addOnFailureListener add to pending list");
            this.failureListeners.add(attestationFailureListener);
        }
        return this;
    }

    @Override
    public final AttestationTask addOnSuccessListener(final AttestationSuccessListener attestationSuccessListener)
    {
        // This makes the same queue-or-forward choice as addOnFailureListener, here for success
        // listeners.
        if(null != this.attestationTask)
        {
            SafetyNetAttestationBuilder.getLogger(NetworkAwareClient.getClientContext(this.client).builder)
                                       .log(Level.INFO,
                                            "SNETLIB SNetNetworkAwareClient addOnSuccessListener");
            this.attestationTask.addOnSuccessListener(attestationSuccessListener);
        }
        else
        {
            SafetyNetAttestationBuilder.getLogger(NetworkAwareClient.getClientContext(this.client).builder)
                                       .log(Level.INFO,
                                            "SNETLIB SNetNetworkAwareClient addOnSuccessListener add to pending list");
            this.successListeners.add(attestationSuccessListener);
        }
        return this;
    }

}
