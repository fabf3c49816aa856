// Stand-in: the sign-in service behind ADAL can't be had here. This context, which the served ADAL
// library doesn't have, answers every token request itself with a token for the account.
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;

import java.util.Date;

public class CancelableAuthenticationContext extends AuthenticationContext {
    public CancelableAuthenticationContext(Context context, String authority, boolean validateAuthority) {
        super(context, authority, validateAuthority);
    }

    public void onPolicyChanged() {
    }

    @Override
    public AuthenticationResult acquireTokenSilentSync(String resource, String clientId, String userId) {
        return result(userId);
    }

    @Override
    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri, String loginHint,
                             PromptBehavior prompt, String extraQueryParameters, AuthenticationCallback<AuthenticationResult> callback) {
        callback.onSuccess(result(loginHint));
    }

    static AuthenticationResult result(String user) {
        Date expires = new Date(System.currentTimeMillis() + 3600_000L);
        return new AuthenticationResult("stand-in-token-" + user, null, expires, false,
                new UserInfo(user, null, null, null, user), "stand-in-tenant", null, expires, null);
    }
}
