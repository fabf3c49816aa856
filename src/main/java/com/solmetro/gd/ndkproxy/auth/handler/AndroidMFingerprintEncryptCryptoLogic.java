/*
 * Encrypts a byte array with a fingerprint-unlocked key and returns a blob that combines the
 * cipher's IV with the ciphertext. If the blob cannot be built, it reports a crypto failure
 * instead.
 */
package com.solmetro.gd.ndkproxy.auth.handler;

import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationCallback;
import com.solmetro.gd.utils.GDLocalizer;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public class AndroidMFingerprintEncryptCryptoLogic extends AndroidMFingerprintAuthenticationHandler.FingerprintCallbackLogic {
    private final AndroidMFingerprintAuthenticationHandler handler;
    private final byte[] data;
    private final GDFingerprintAuthenticationCallback callback;

    public AndroidMFingerprintEncryptCryptoLogic(AndroidMFingerprintAuthenticationHandler handler, GDFingerprintAuthenticationCallback callback, byte[] data, GDFingerprintAuthenticationCallback encryptSuccess) {
        // FingerprintCallbackLogic is an inner class of the handler, so its constructor needs the
        // handler as the enclosing instance.
        handler.super(callback);
        this.handler = handler;
        this.data = data;
        this.callback = encryptSuccess;
    }

    @Override
    public void initCipher(Cipher cipher, SecretKey xorOrKey) throws GeneralSecurityException {
        // No IV is passed here, so for modes that need one the provider generates it during init,
        // and transform reads it back with getIV.
        cipher.init(Cipher.ENCRYPT_MODE, xorOrKey);
    }

    @Override
    public void transform(Cipher xorOrCipher) throws GeneralSecurityException {
        byte[] encryptedData = xorOrCipher.doFinal(data);
        final byte[] iv = xorOrCipher.getIV();
        final byte[] blob = handler.toBlob(iv, encryptedData);
        // A null blob is reported through onCryptoFailure with a localized message rather than
        // thrown as an exception.
        if(blob != null) {
            callback.onEncryptSuccess(blob);
        } else {
            callback.onCryptoFailure(new GeneralSecurityException(GDLocalizer.getLocalizedString("Failed to create data")), true);
        }
    }
}
