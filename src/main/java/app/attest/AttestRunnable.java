/*
 * Runs one attestation request through the owning NetworkAwareAttestation's client delegate, then
 * hands over any listeners that were queued while no task existed. run stores the delegate's task
 * on the owner before draining the owner's success and failure lists, each under that list's own
 * lock. After that, the owner's add methods can forward listeners straight to the stored task.
 */
package app.attest;

import com.garrobex.attestation.AttestationFailureListener;
import com.garrobex.attestation.AttestationSuccessListener;
import com.garrobex.attestation.impl.SafetyNetAttestationBuilder;
import com.garrobex.attestation.impl.NetworkAwareClient;

import java.util.Iterator;
import java.util.logging.Level;

public final class AttestRunnable implements Runnable
{

    public NetworkAwareAttestation owner;
    public byte[] nonce;
    public String keyAlias;

    @Override
    public final void run()
    {
        SafetyNetAttestationBuilder.getLogger(NetworkAwareClient.getClientContext(this.owner.client).builder)
                                   .log(Level.INFO,
                                        "SNETLIB SNetNetworkAwareClient calling attest using "
                                        + NetworkAwareClient.getDelegate(this.owner.client));
        // This is assigned before the listener loops run; the owner's add methods test this field
        // to choose between forwarding a listener and queuing it.
        this.owner.attestationTask =
                NetworkAwareClient.getDelegate(this.owner.client).attest(this.nonce, this.keyAlias);
        SafetyNetAttestationBuilder.getLogger(NetworkAwareClient.getClientContext(this.owner.client).builder)
                                   .log(Level.INFO,
                                        "SNETLIB SNetNetworkAwareClient attest called, created the task instance: "
                                        + this.owner.attestationTask);
        // Iterating a Collections.synchronizedList needs its lock held by hand; without it, a
        // concurrent add could throw ConcurrentModificationException.
        synchronized(this.owner.successListeners)
        {
            final Iterator successIterator = this.owner.successListeners.iterator();

            while(successIterator.hasNext())
            {
                AttestationSuccessListener currentSuccessListener = (AttestationSuccessListener) successIterator.next();
                this.owner.attestationTask.addOnSuccessListener(currentSuccessListener);
            }

        }
        synchronized(this.owner.failureListeners)
        {
            final Iterator failureIterator = this.owner.failureListeners.iterator();

            while(failureIterator.hasNext())
            {
                AttestationFailureListener currentFailureListener = (AttestationFailureListener) failureIterator.next();
                this.owner.attestationTask.addOnFailureListener(currentFailureListener);
            }

        }
    }

    /**
     * Only captures the owner and the request arguments; no work happens until run is called,
     * either from the owner's constructor or through the NetworkSubscription it is handed to.
     */
    public AttestRunnable(final NetworkAwareAttestation anonymousClass, final byte[] nonce, final String keyAlias)
    {
        this.owner = anonymousClass;
        this.nonce = nonce;
        this.keyAlias = keyAlias;
    }
}
