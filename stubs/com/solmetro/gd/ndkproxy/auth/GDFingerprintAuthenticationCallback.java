// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.auth;

import java.security.GeneralSecurityException;

public interface GDFingerprintAuthenticationCallback {
    void onEncryptSuccess(byte[] blob);

    void onDecryptSuccess(byte[] data);

    void onCryptoFailure(GeneralSecurityException e, boolean permanent);

    void onAuthenticationTimedOut();

    void onSensorLockout();

    void onAuthenticationError(int errorCode, CharSequence errString);
}
