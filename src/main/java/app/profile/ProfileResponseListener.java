/*
 * Handles the directory lookup reply. On success it takes the first user returned, and stores and
 * loads it into ProfileHolder's singleton only if it differs from the stored JSON. Every path,
 * including HTTP failure, an error body and an empty list, ends in one onProfileUpdated call,
 * which clears the manager's pending request.
 */
package app.profile;

import app.launcher.ProfileHolder;
import http.codec.HttpResult;
import http.codec.ResponseCallback;
import http.message.HttpRequest2;
import app.contacts.model.IndexedLabel;
import launcher.util.LauncherLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileResponseListener implements ResponseCallback {
    public final String accountName;
    public final ProfileListener parentListener;

    public ProfileResponseListener(String accountName, ProfileListener parentListener) {
        this.accountName = accountName;
        this.parentListener = parentListener;
    }

    @Override
    public void onResponse(HttpResult result, HttpRequest2 request) {
        // Failed responses notify the parent listener with the current profile image.
        if (!result.isSuccessful()) {
            parentListener.onProfileUpdated(ProfileHolder.ProfileSingleton.INSTANCE.profileImage);
            return;
        }
        // A body that parses as an IndexedLabel counts as an error reply; only otherwise is it
        // read as a user array.
        IndexedLabel error = result.parseBody(IndexedLabel.class);
        if (error == null) {
            JSONArray users = result.parseBody(JSONArray.class);
            if (users != null && users.length() > 0) {
                JSONObject user = users.optJSONObject(0);

                synchronized (this) {
                    final ProfileHolder profileHolder = ProfileHolder.ProfileSingleton.INSTANCE;
                    JSONObject stored = profileHolder.config.getJsonObject("profileInfo");
                    // Comparing the JSON text skips reloading an unchanged profile, and
                    // loadProfile runs only when the new JSON was stored.
                    if ((stored == null || !stored.toString().equals(user.toString()))
                            && profileHolder.config.putJsonObject("profileInfo", user)) {
                        profileHolder.loadProfile(user);
                    }

                    parentListener.onProfileUpdated(profileHolder.profileImage);
                }
            } else {
                parentListener.onProfileUpdated(ProfileHolder.ProfileSingleton.INSTANCE.profileImage);
            }
        } else {
            if (error.index == 2001) {
                LauncherLog.logInfoTagged(this, "Profile Service", "onResponse: SUBSCRIPTION_NOT_FOUND");
            }
            parentListener.onProfileUpdated(ProfileHolder.ProfileSingleton.INSTANCE.profileImage);
        }
    }
}
