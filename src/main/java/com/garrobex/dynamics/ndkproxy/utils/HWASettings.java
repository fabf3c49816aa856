/*
 * Forwards to a native entry point and converts a certificate chain into arrays of encoded bytes,
 * reporting progress through GDLog.
 */
package com.garrobex.dynamics.ndkproxy.utils;

import android.util.Log;

import com.solmetro.gd.ndkproxy.GDLog;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

public class HWASettings {
    // Returns the encoded form of each certificate in the given array, or null for any other type
    private static byte[][] CC(Object object) {
        byte[][] retval;
        int i;
        if (object instanceof Certificate[]) {
            Certificate[] certs = (Certificate[])object;
            ArrayList encodedCerts = new ArrayList();

            for(Certificate cert: certs) {
                try {
                    // A certificate that fails to encode is logged and skipped, so the result can
                    // be shorter than the input and its indexes may not match positions in the
                    // chain.
                    encodedCerts.add(cert.getEncoded());
                } catch(CertificateEncodingException e) {
                    GDLog.DBGPRINTF(0x0C, "HWAttestation fail to encode certificate " +
                            Log.getStackTraceString(e));
                }
            }

            GDLog.DBGPRINTF(0x10, "HWAttestation " + encodedCerts.size() + " certificates");
            // Copies the raw list into an array of exact size; an empty input array yields a
            // zero-length array, not null.
            retval = new byte[encodedCerts.size()][];
            for(i = 0; i < encodedCerts.size(); i++) {
                retval[i] = (byte[])encodedCerts.get(i);
            }
        } else {
            GDLog.DBGPRINTF(0x10, "HWAttestation wrong type");
            // A null argument also lands here, because instanceof is false for null.
            retval = null;
        }

        return retval;
    }

    public static void NI() {
        // The work happens in nNI, whose JNI library must be loaded before this call, or an
        // UnsatisfiedLinkError is thrown.
        nNI();
    }

    private static native void nNI();
}
