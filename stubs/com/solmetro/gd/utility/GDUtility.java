// Stand-in for the container SDK: the signed-in user's token comes from the settings file.
package com.solmetro.gd.utility;

import com.solmetro.gd.GDAndroid;

public class GDUtility {
    public void getGDAuthToken(String challenge, String serverName, GDAuthTokenCallback callback) {
        callback.onGDAuthTokenSuccess(GDAndroid.getInstance().settings().optString("authToken"));
    }
}
