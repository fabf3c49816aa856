/*
 * Serves the shared profile image and keeps it for a day between fetches from the directory
 * service. getProfile registers the caller, and when no request is pending and the day has passed,
 * requestProfile posts a lookup through the shared auth client. Its ProfileResponseListener later
 * calls onProfileUpdated, which clears the pending marker, stamps the time and notifies the
 * registered listeners. getProfile and onProfileUpdated read and write pendingRequest and
 * lastFetchTime under this object's monitor.
 */
package app.profile;

import app.launcher.ProfileHolder;
import app.gems.ClientMonitor;
import http.message.ContentType;
import http.message.HttpRequest2;
import http.message.MessageBody;
import http.message.RequestContext;
import app.retry.RetryBuilder;
import app.retry.RetrySchedule;
import launcher.util.CommUtils;
import launcher.util.LauncherLog;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's profile from the Enterprise Directory service and notifies
 * registered listeners through ProfileListener.onProfileUpdated(ImageHolder).
 */
public class ProfileManager implements ProfileListener {

    /**
     * Nothing here removes a listener, so each caller keeps getting later updates, and the set
     * ignores a repeat registration.
     */
    public final Set<ProfileListener> listeners = new HashSet<ProfileListener>();

    public ProfileResponseListener pendingRequest;
    /**
     * Zero forces a refresh on the next call: now minus 0 is far more than 86,400,000 ms.
     */
    public long lastFetchTime = 0;
    public static final long CACHE_DURATION_MS = TimeUnit.DAYS.toMillis(1);

    public static final int DEFAULT_FLAG = 0;

    /**
     * Returns null if profile icon is currently unavailable.
     */
    public synchronized ImageHolder getProfile(String accountName,
            ProfileListener listener) {
        // Only fetch if Enterprise Directory service is running.
        if (!CommUtils.isServiceAvailable("com.solmetro.gdservice.enterprise.directory")) {
            // Otherwise drop the cached profile.
            if (ProfileHolder.ProfileSingleton.INSTANCE.profileImage != null ) {
                ProfileHolder.ProfileSingleton.INSTANCE.config.putJsonObject("profileInfo", null);
                ProfileHolder.ProfileSingleton.INSTANCE.profileImage.recycleBitmap();
                ProfileHolder.ProfileSingleton.INSTANCE.profileImage = null;
            }
            // Resetting the time lets the first call after the service returns fetch at once
            // instead of waiting out the day.
            lastFetchTime = 0;
            return null;
        }
        // Registered before the expiry check, so this caller also hears about any request that the
        // check starts.
        listeners.add(listener);

        // Request a new profile if none is pending and the last fetch has expired.
        boolean update = pendingRequest == null
                && System.currentTimeMillis() - lastFetchTime > CACHE_DURATION_MS;

        // Example: a fetch 25 hours ago with nothing pending sends a request; a fetch 23 hours ago
        // just returns the cached image.
        if (update) {
            requestProfile(accountName);
        }

        return ProfileHolder.ProfileSingleton.INSTANCE.profileImage;
    }

    /**
     * Sets pendingRequest before enqueuing, so a later getProfile call sees a request in flight
     * and does not start another.
     */
    public final void requestProfile(String accountName) {
        ProfileResponseListener listener = new ProfileResponseListener(accountName, this);
        pendingRequest = listener;
        LauncherLog.logInfoTagged(listener, "Profile Service",
                "Request profile for " + LauncherLog.describe(listener.accountName));

        // Prepare fetching profile request.
        JSONObject body = new JSONObject();
        try {
            // The account name is both the requesting account and the search key, with at most ten
            // matches asked for.
            body.put("Account", listener.accountName).put("SearchKey", listener.accountName).put("MaxNumber", 10);
            body.put("UserShape",
                    new JSONArray().put("DisplayName").put("GivenName").put("Surname").put("Photo")
                    .put("WeddingAnniversary"));
        } catch (JSONException e) {
            LauncherLog.logInfoTagged(listener, "Profile Service", "JSONException occurred when fetching profile.");
        }
        HttpRequest2 request = HttpRequest2.post("com.solmetro.gdservice.enterprise.directory",
                "/directoryservice/lookupuser", null, new MessageBody(ContentType.JSON, body));

        ClientMonitor clientMonitor = ClientMonitor.AuthClientHolder.INSTANCE;
        // Prepare retry schedule with invalidation filter and total attempts.
        RetryBuilder retryBuilder = new RetryBuilder();
        retryBuilder.attempts = 3;
        retryBuilder.filter = new ProfileFilter(listener);
        RetrySchedule retrySchedule = retryBuilder.build();
        clientMonitor.client.enqueue(new RequestContext(request, listener, retrySchedule));
    }

    @Override
    public void onProfileUpdated(ImageHolder profileImage) {
        Set<ProfileListener> snapshot;
        // The listener set is copied under the lock and the callbacks run outside it, so a
        // listener calling getProfile cannot change the set being iterated.
        synchronized (this) {
            // Update our state.
            pendingRequest = null;
            // Stamped on failure too, because the response listener calls this on every path, so a
            // failed fetch waits a day as well.
            lastFetchTime = System.currentTimeMillis();
            snapshot = new HashSet<ProfileListener>(listeners);
        }

        // Notify all the listeners.
        for (ProfileListener listener : snapshot) {
            listener.onProfileUpdated(profileImage);
        }
    }

    public static final class SingletonHolder {
        public static final ProfileManager instance = new ProfileManager();
    }

    public static final class Holder {
        public static final ProfileManager INSTANCE = new ProfileManager();
    }
}
