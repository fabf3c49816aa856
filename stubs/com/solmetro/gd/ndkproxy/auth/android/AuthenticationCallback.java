// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.auth.android;

import javax.crypto.Cipher;

public interface AuthenticationCallback {
    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationFailed();

    void onAuthenticationHelp(int helpMsgId, CharSequence helpString);

    void onAuthenticationSucceeded(Cipher cipher);
}
