/*
 * Provides fingerprint-gated encryption and decryption for the Android M fingerprint path. It
 * hands out CryptoLogic objects in which initCipher sets up a cipher with the supplied key and
 * transform runs the cipher and reports the result to the GDFingerprintAuthenticationCallback. The
 * shared inner base class converts platform fingerprint error codes into specific callback
 * methods. Handler and UI unlock types are fixed constants.
 */
package com.solmetro.gd.ndkproxy.auth.handler;

import android.hardware.fingerprint.FingerprintManager;

import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationCallback;
import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationHandler;
import com.solmetro.gd.ndkproxy.auth.android.AuthenticationCallback;
import com.solmetro.gd.ndkproxy.auth.android.BBDAndroidMAuthenticator;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AndroidMFingerprintAuthenticationHandler extends AbstractCommonAuthenticationHandler implements GDFingerprintAuthenticationHandler {
    public AndroidMFingerprintAuthenticationHandler() throws Exception {
        super();
        bbdAndroidAuthenticator = new BBDAndroidMAuthenticator();
    }

    @Override
    public boolean isListeningForFingerprint() {
        return isListening;
    }

    @Override
    public CryptoLogic obtainDecryptCryptologic(GDFingerprintAuthenticationCallback callback, final byte[] iv, final byte[] encryptedData) {
        // The logic is built on the first call and returned unchanged while the field stays
        // non-null. The iv and encryptedData it uses are therefore those captured by the call that
        // created it.
        if (decryptCryptoLogic == null) {
            decryptCryptoLogic = new FingerprintCallbackLogic(callback) {
                @Override
                public void initCipher(Cipher cipher, SecretKey xorOrKey) throws GeneralSecurityException {
                    // Decryption must use the IV produced at encryption time, so the IV is passed
                    // in explicitly rather than generated by init.
                    final IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                    cipher.init(Cipher.DECRYPT_MODE, xorOrKey, ivParameterSpec);
                }

                @Override
                public void transform(Cipher xorOrCipher) throws GeneralSecurityException {
                    // doFinal decrypts the whole captured ciphertext in one step. A wrong key, IV
                    // or padding throws GeneralSecurityException before the callback runs, so
                    // onDecryptSuccess only ever receives complete plaintext.
                    byte[] decryptedData = xorOrCipher.doFinal(encryptedData);
                    callback.onDecryptSuccess(decryptedData);
                }
            };
        }
        return decryptCryptoLogic;
    }

    @Override
    public CryptoLogic obtainEncryptCryptologic(GDFingerprintAuthenticationCallback callback, byte[] data) {
        // The encrypt logic is cached the same lazy way, and the same callback serves both as the
        // base callback and as the receiver of the encrypted result.
        if (encryptCryptoLogic == null) {
            encryptCryptoLogic = new AndroidMFingerprintEncryptCryptoLogic(this, callback, data, callback);
        }
        return encryptCryptoLogic;
    }

    @Override
    public int getHandlerType() {
        // A fixed value that identifies this handler kind to callers.
        return 196608;
    }

    @Override
    public int getUiUnlockType() {
        return 1;
    }

    public boolean shouldRestartListenOnError() {
        return false;
    }

    /**
     * This is the shared base for both directions. Subclasses supply initCipher and transform,
     * while this class turns fingerprint error codes into the matching callback methods.
     */
    public abstract class FingerprintCallbackLogic extends CryptoLogic implements AuthenticationCallback {
        public FingerprintCallbackLogic(GDFingerprintAuthenticationCallback callback) { super(callback); }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // The base handling runs first. Each error code then reaches exactly one target:
            // timeout and lockout have dedicated callbacks, a cancel goes to
            // onFingerprintCancelled, and any other code is forwarded unchanged with its message.
            super.onAuthenticationError(errorCode, errString);
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_TIMEOUT) {
                getAuthenticationCallback().onAuthenticationTimedOut();
            } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                getAuthenticationCallback().onSensorLockout();
            } else if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                onFingerprintCancelled();
            } else {
                getAuthenticationCallback().onAuthenticationError(errorCode, errString);
            }
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
        }
        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            super.onAuthenticationHelp(helpMsgId, helpString);
        }
        @Override
        public void onAuthenticationSucceeded(Cipher cipher) {
            super.onAuthenticationSucceeded(cipher);
        }
    }
}
