package app.presence;

import android.os.Build;
import android.os.Handler;

import app.contacts.model.ContactInfo;
import app.contacts.model.ContactSync;
import app.contacts.model.IndexedLabel;
import app.push.PushCallback;
import app.push.SinglePushChannel;
import app.retry.Filter2;
import app.retry.RetryBuilder;
import app.retry.RetrySchedule;
import app.retry.SecurityRetrySchedule;

import com.solmetro.gd.GDAndroid;

import app.gems.ClientMonitor;
import http.codec.HttpResult;
import http.codec.ResponseCallback;
import http.message.ContentType;
import http.message.HttpRequest2;
import http.message.MessageBody;
import http.message.RequestContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import launcher.util.LauncherLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service class used for retrieving and updating presence data.
 */
public class PresenceService implements ResponseCallback, PushCallback {
    private static final String TAG = "Presence Service";
    /**
     * Used after a token failure; 60 seconds passes through schedulePollAfter as 60 - 10, so the
     * retry poll fires after 50 seconds.
     */
    public static final long retryDelaySeconds = TimeUnit.MINUTES.toSeconds(1);
    /**
     * Used to identify subscriber
     */
    public static String notifyId;
    public String token;
    public SinglePushChannel pushChannel;
    /**
     * Last sequence from the server. -1 means no subscription exists yet, which decides between
     * re-subscribing and polling.
     */
    public long sequence = -1;
    /**
     * Is presence subscription valid
     */
    public boolean subscribed = false;
    /**
     * Contact whose presence is subscribed
     */
    public String subscriptionContact;
    /**
     * Handler scheduling presence polls and the push channel disconnect
     */
    public Handler handler = new Handler();

    /**
     * Task disconnects push channel used by presence service from GNP
     */
    public final Runnable disconnectTask = new Runnable() {
        @Override
        public void run() {
            if (pushChannel != null) {
                LauncherLog.logInfoTagged(PresenceService.this, TAG, "Disconnecting Pushchannel ..");
                pushChannel.disconnect();
                // Clearing the field lets the next updateSubscription open a fresh channel instead
                // of reusing a disconnected one.
                pushChannel = null;
            }
        }
    };
    /**
     * Retry schedule used for presence requests.
     */
    public final RetrySchedule<HttpResult> responseCallback;

    static {
        TimeUnit.SECONDS.toSeconds(2L);
    }

    /**
     * Creates Presence service.
     */
    public PresenceService() {
        // The notifyId needs to be unique and static
        if (notifyId == null) {
            // Generated once per process and shared by every instance, because it names this
            // device's subscription on the server.
            String temp = UUID.randomUUID().getMostSignificantBits() + //Get some number
                    "_" + Build.MODEL + //Get current device model
                    "_" + Build.MANUFACTURER; //Get device manufacturer
            // Encodes all characters that are not allowed in a URL.
            try {
                // Encoded because it is placed in the poll URL path, and the model and
                // manufacturer may contain characters not allowed there.
                notifyId = URLEncoder.encode(temp, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                //UTF-8 is always supported then it should not happen
                notifyId = String.valueOf(UUID.randomUUID().getMostSignificantBits());
            }
        }
        RetryBuilder<HttpResult> builder = SecurityRetrySchedule.newBuilder();
        // Each presence request is tried up to three times under this schedule.
        builder.attempts = 3;
        builder.filter = new Filter2() {
            @Override
            public boolean accept(Object object) {
                HttpResult response = (HttpResult) object;
                return true;
            }
        };

        // Built once and shared by every subscribe and poll request.
        responseCallback = builder.build();
    }

    /**
     * Called by Push Service when the push channel is successfully established.
     */
    @Override
    public void onChannelOpen() {
        // There is no token to read once the channel has been cleared by a disconnect.
        if (pushChannel == null) {
            LauncherLog.logWarningTagged(this, TAG, "onChannelOpen: mPresencePushChannel = null");
            return;
        }
        // The token must be stored before requesting, because buildHeaders reads it for the
        // subscription request.
        LauncherLog.logInfoTagged(this, TAG, "onChannelOpen");
        //update current token
        token = pushChannel.token;
        //try to request presence subscription
        requestPresenceSubscription();
    }

    /**
     * Call back used by GNP response
     *
     * @param result  - HttpResult  object returned by GNP
     * @param request - HttpRequest2 object that was sent
     */
    @Override
    public void onResponse(HttpResult result, HttpRequest2 request) {
        LauncherLog.logInfoTagged(this, TAG, "onResponse");
        // A failed request drops the cached presence and calls every listener with null. This
        // happens synchronously under the hub lock, unlike successful updates, which are posted to
        // the hub handler.
        if (!result.isSuccessful()) {
            LauncherLog.logInfoTagged(this, TAG, "Fail response. Clearing presence data..");
            //clear presence data
            PresenceHub hub = PresenceHub.INSTANCE;
            synchronized (hub) {
                PresenceHub.cachedPresence = null;
                for (PresenceListener listener : hub.listeners) {
                    listener.onPresenceUpdate(null);
                }
            }
            return;
        }
        // A body that parses as an error label takes precedence, and only otherwise is it read as
        // a sync response. If neither parses, this response schedules no further poll.
        IndexedLabel error = result.parseBody(IndexedLabel.class);
        if (error != null) {
            processPresenceError(error);
        } else {
            ContactSync syncResponse = result.parseBody(ContactSync.class);
            if (syncResponse != null) {
                processPresenceResponse(syncResponse);
            }
        }
    }

    /**
     * PresenceService shutdown method
     */
    public void shutdown() {
        LauncherLog.logInfoTagged(this, TAG, "shutdown Presence update");
        subscribed = false;
        LauncherLog.logInfoTagged(this, TAG, "schedule push channel disconnect timer  ..");
        // Removing first keeps a single pending disconnect, so the three minutes count from the
        // latest shutdown. A schedulePollAfter after subscribing again also cancels it, because it
        // clears this handler.
        handler.removeCallbacks(disconnectTask);
        handler.postDelayed(disconnectTask, TimeUnit.MINUTES.toMillis(3));
    }

    /**
     * Sets the contact to watch. Without a channel it connects first, and the subscription follows
     * in onChannelOpen. With a channel but no sequence it subscribes again, and with a sequence it
     * polls at once.
     */
    public void updateSubscription(String contact) {
        LauncherLog.logInfoTagged(this, TAG, "updateSubscription for " + LauncherLog.describe(contact));
        subscriptionContact = contact;
        subscribed = true;
        if (pushChannel == null) {
            LauncherLog.logInfoTagged(this, TAG, "setPresencePushChannel");
            // Set the push token to null until we have a new one
            token = null;
            // Use a seq of -1, until we successfully create a presence subscription
            sequence = -1;
            //Create presence push channel
            pushChannel = new SinglePushChannel("com.garrobex.launcher.pushchannel.presence", this);
            pushChannel.connect();
        } else {
            // We already have a channel, request the subscription again only
            // if we don't have a valid sequence.
            if (sequence == -1) {
                requestPresenceSubscription();
            }
        }
        // If we already have a valid sequence, poll for new presence data
        if (sequence != -1L) {
            pollPresenceSubscription();
        }
    }

    /**
     * Requests Presence subscription from GNP
     */
    private void requestPresenceSubscription() {
        LauncherLog.logInfoTagged(this, TAG, "requestPresenceSubscription");
        JSONObject requestBody = new JSONObject();
        try {
            // The user id comes from the application config. Only the current subscriptionContact
            // is sent, so each subscription covers one contact.
            String userId = (String) GDAndroid.getInstance().getApplicationConfig().get("userId");
            requestBody.put("userid", userId);
            requestBody.put("notify", notifyId);
            JSONArray contacts = new JSONArray();
            contacts.put(subscriptionContact);
            requestBody.put("contacts", contacts);
        } catch (JSONException e) {
            LauncherLog.logInfoTagged(this, TAG, "JSONException occured when updating presence subscription.");
        }
        HttpRequest2 req = HttpRequest2.post("com.solmetro.gdservice.enterprise.presence",
                "/presence/subscriptions",
                buildHeaders(),
                new MessageBody(ContentType.JSON, requestBody));
        // Responses come back to onResponse under the shared three-attempt schedule.
        ClientMonitor.AuthClientHolder.INSTANCE.client.enqueue(new RequestContext(req, this, responseCallback));
    }

    /**
     * Polls presence data for subscribed user from GNP
     */
    private void pollPresenceSubscription() {
        // Also turns polls already queued on the handler into no-ops once shutdown has cleared
        // subscribed.
        if (!subscribed) {
            return;
        }
        LauncherLog.logInfoTagged(this, TAG, "pollPresenceSubscription");
        HttpRequest2.HeaderList headerList = buildHeaders();
        LauncherLog.logInfoTagged(this, TAG, "pollPresenceSubscription notifyId:" + notifyId);
        // notifyId is already URL-encoded, and the last sequence received is sent with each poll.
        HttpRequest2 req = HttpRequest2.get("com.solmetro.gdservice.enterprise.presence",
                String.format(Locale.US, "/presence/subscriptions/%s?sequence=%d", notifyId, sequence),
                headerList);
        ClientMonitor.AuthClientHolder.INSTANCE.client.enqueue(new RequestContext(req, this, responseCallback));
    }

    /**
     * Builds request headers for GNP request
     *
     * @return RequestList request headers
     */
    private HttpRequest2.HeaderList buildHeaders() {
        HttpRequest2.HeaderList headerList = new HttpRequest2.HeaderList();
        List<String> pathSegments = new LinkedList<String>();
        String currentToken = token;
        // Until onChannelOpen supplies a token, requests go out without the token header.
        if (currentToken != null) {
            headerList.headers.add(new HttpRequest2.Header2("X-Good-GNP-Token", currentToken));
        } else {
            LauncherLog.logInfoTagged(this, TAG, "Token is missing");
        }
        headerList.headers.add(new HttpRequest2.Header2("x-good-presence-version", "1.0.0"));
        return headerList;
    }

    /**
     * Called by Push Channel Service when a message is received on the push channel.
     */
    @Override
    public void onMessageReceived() {
        // A push message only triggers a poll, and the data itself is fetched with the current
        // sequence.
        if (pushChannel == null) {
            LauncherLog.logWarningTagged(this, TAG, "onChannelMessage: mPresencePushChannel = null");
            return;
        }
        LauncherLog.logInfoTagged(this, TAG, "onChannelMessage");
        pollPresenceSubscription();
    }

    /**
     * Schedule next Presence update for subscribed contacts.
     *
     * @param expiry seconds after which presence has to be updated.
     */
    private void schedulePollAfter(long expiry) {
        // After shutdown no poll is scheduled, so a pending disconnectTask is kept.
        if (!subscribed) {
            return;
        }
        long expiryInSeconds = expiry;
        LauncherLog.logInfoTagged(this, TAG, "schedulePollPresenceAfter time:" + expiryInSeconds);
        // The time of Delay before requesting new presence data from GNP
        long presenceDelaySecond = 0;
        //Poll a little before expiration
        if (expiryInSeconds >= 120) { //>2 min - Poll 1 minute before expiration
            presenceDelaySecond = 60;
        } else if (expiryInSeconds >= 30) { //>30 sec - Poll 10 seconds before expiration
            presenceDelaySecond = 10;
        } //else expiration is lower than 30 so poll in correct time
        //Update expiry
        expiryInSeconds -= presenceDelaySecond;
        LauncherLog.logInfoTagged(this, TAG, "schedule update (in seconds) after  " + expiryInSeconds);
        // Clears every pending message on this handler so only one poll is queued; this also drops
        // a pending disconnectTask.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pollPresenceSubscription();
            }
        }, TimeUnit.SECONDS.toMillis(expiryInSeconds));
    }

    /**
     * Method compares received event number with known error numbers and updates subscription if required.
     *
     * @param eventLabel event label
     */
    private void processPresenceError(IndexedLabel eventLabel) {
        int event = eventLabel.index;
        LauncherLog.logInfoTagged(this, TAG, "processPresenceError");
        switch (event) {
            // The server does not know the subscription, so it is created again.
            case 2001:
                // Try to re-create the presence subscription since it was not found on the server
                LauncherLog.logInfoTagged(this, TAG, "Error presence server subscription not found, request presence subscription");
                requestPresenceSubscription();
                break;
            // Token rejected: poll again after 50 seconds, and drop the channel so the next
            // updateSubscription opens a new one.
            case 3002:
                // Token was not accepted by the server, schedule a poll after a delay
                LauncherLog.logInfoTagged(this, TAG, "Error presence server gnp token failure, disconnect push channel");
                schedulePollAfter(retryDelaySeconds);
                // Disconnect Presence push channel
                if (pushChannel != null) {
                    LauncherLog.logInfoTagged(this, TAG, "Disconnecting Pushchannel ..");
                    pushChannel.disconnect();
                    pushChannel = null;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Process presence response from GNP
     *
     * @param response Contacts containing presence data
     */
    private void processPresenceResponse(ContactSync response) {
        LauncherLog.logInfoTagged(this, TAG, "processPresenceResponse");
        //Update sequence
        sequence = response.sequence;
        //Schedule next polling
        schedulePollAfter(response.expiry);
        // Contacts carrying an error other than null or the literal string "null" are removed from
        // the response and leave the cached presence untouched.
        Iterator<ContactInfo> contactIterator = response.contacts.iterator();
        while (contactIterator.hasNext()) {
            ContactInfo contactInfo = contactIterator.next();
            //Check if there is some error code in response
            if ((contactInfo.error == null || "null".equals(contactInfo.error))) {
                //Update cached presence data and notify listeners
                PresenceHub hub = PresenceHub.INSTANCE;
                synchronized (hub) {
                    if (contactInfo.id != null) {
                        // A single PresenceInfo is shared for all contacts; it is created on first
                        // use and then updated in place.
                        PresenceInfo presence = PresenceHub.cachedPresence;
                        if (presence == null) {
                            presence = new PresenceInfo();
                        }
                        PresenceHub.cachedPresence = presence;
                        // Listeners are notified only when update reports a change, and with a
                        // non-null id it always does.
                        if (presence.update(contactInfo)) {
                            PresenceInfo update = PresenceHub.cachedPresence;
                            Iterator<PresenceListener> listenerIterator = hub.listeners.iterator();
                            while (listenerIterator.hasNext()) {
                                PresenceListener listener = listenerIterator.next();
                                // Null entries are pruned from the listener set during iteration.
                                if (listener == null) {
                                    listenerIterator.remove();
                                    continue;
                                }
                                // Delivery is posted to the hub handler, so listeners run after
                                // the lock is released and all receive the same shared object.
                                hub.handler.post(new PresenceUpdateTask(hub, listener, update));
                            }
                        }
                    }
                }
            } else {
                contactIterator.remove();
            }
        }
    }

}
