// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.auth.handler;

import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationCallback;
import com.solmetro.gd.ndkproxy.auth.android.AuthenticationCallback;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/** Sets up a cipher and runs it once the fingerprint is accepted. */
public abstract class CryptoLogic implements AuthenticationCallback {
    private final GDFingerprintAuthenticationCallback callback;

    public CryptoLogic(GDFingerprintAuthenticationCallback callback) {
        this.callback = callback;
    }

    public abstract void initCipher(Cipher cipher, SecretKey key) throws GeneralSecurityException;

    public abstract void transform(Cipher cipher) throws GeneralSecurityException;

    public GDFingerprintAuthenticationCallback getAuthenticationCallback() {
        return callback;
    }

    public void onFingerprintCancelled() {
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationSucceeded(Cipher cipher) {
        try {
            transform(cipher);
        } catch (GeneralSecurityException e) {
            callback.onCryptoFailure(e, false);
        }
    }
}
