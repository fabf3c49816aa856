// Stand-in for the container SDK.
package com.solmetro.gd.utility;

public interface GDAuthTokenCallback {
    void onGDAuthTokenSuccess(String token);

    void onGDAuthTokenFailure(int errorCode, String errorMessage);
}
