// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.auth.handler;

import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationCallback;
import com.solmetro.gd.ndkproxy.auth.android.BBDAndroidMAuthenticator;

import java.nio.ByteBuffer;

/** What every fingerprint handler shares: the authenticator and the two cipher jobs. */
public abstract class AbstractCommonAuthenticationHandler {
    public BBDAndroidMAuthenticator bbdAndroidAuthenticator;
    public CryptoLogic decryptCryptoLogic;
    public CryptoLogic encryptCryptoLogic;
    public boolean isListening;

    public abstract CryptoLogic obtainDecryptCryptologic(GDFingerprintAuthenticationCallback callback, byte[] iv, byte[] encryptedData);

    public abstract CryptoLogic obtainEncryptCryptologic(GDFingerprintAuthenticationCallback callback, byte[] data);

    /** The IV's length, the IV, then the data. */
    public byte[] toBlob(byte[] iv, byte[] data) {
        return ByteBuffer.allocate(4 + iv.length + data.length).putInt(iv.length).put(iv).put(data).array();
    }
}
