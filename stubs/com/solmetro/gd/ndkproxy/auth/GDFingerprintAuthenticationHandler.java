// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.auth;

public interface GDFingerprintAuthenticationHandler {
    boolean isListeningForFingerprint();

    int getHandlerType();

    int getUiUnlockType();
}
