/*
 * Owns the push channel and, once it opens, posts the channel's token to the apps-store endpoint.
 * start creates the single instance and connects. The channel then calls onChannelOpen, which runs
 * registerTokenTask, and onMessageReceived, which zeroes the last web-apps request time. A
 * registration answered with status 500 or higher is put into SinglePushChannel.pendingTasks under
 * REGISTER_TOKEN.
 */
package app.push;

import app.launcher.LauncherConfig;
import app.gems.ClientMonitor;
import http.codec.HttpResult;
import http.codec.ResponseCallback;
import http.message.ContentType;
import http.message.HttpRequest2;
import http.message.MessageBody;
import http.message.RequestContext;
import app.retry.RetrySchedule;
import launcher.util.LauncherLog;
import launcher.webapps.WebAppsCache;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRegistrar implements PushCallback {
    public SinglePushChannel channel;
    public static PushRegistrar instance;

    /**
     * Once an instance exists, later calls do nothing, so one channel is created and connected.
     */
    public static void start(){
        if(instance == null) {
            instance = new PushRegistrar();
            // Connects to push channel
            instance.channel.connect();
        }
    }

    /**
     * Building the channel also registers its broadcast receiver, so events can arrive from
     * construction on.
     */
    public PushRegistrar(){
        channel = new SinglePushChannel("com.garrobex.launcher.pushchannel.uemappstore", this);
    }

    public final Runnable registerTokenTask = new Runnable() {
        // Failures below status 500 are only logged; status 500 or higher queues this same task
        // for a later run.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(HttpResult result, HttpRequest2 request) {
                String message;
                if (result.isSuccessful()) {
                    message = "GNP Token successfully registered.";
                } else if(result.httpStatus >= 500){
                    message="GNP Registration failed due to server side error "
                            + result.httpStatus + ". Moving registration to pending tasks.";
                    // The fixed key means repeated server errors leave one queued copy, not many.
                    SinglePushChannel.pendingTasks.put(SinglePushChannel.PendingTask.REGISTER_TOKEN, registerTokenTask);
                } else {
                    message = "GNP Token registration failed. HTTP Status " + result.httpStatus;
                }
                LauncherLog.logInfoTagged(this, "Push Channel", message);
            }
        };

        @Override
        public void run(){
            WebAppsCache webAppsCache = WebAppsCache.INSTANCE;
            // The token is saved only on an open event, so it is null if the channel has not
            // opened yet.
            String token = channel.token;
            HttpRequest2.HeaderList requestContext = new HttpRequest2.HeaderList();
            JSONObject body = new JSONObject();
            try {
                body.put("req", "registerForGNPNotifications");
                body.put("reqBody", new JSONObject().put("token", token));
            } catch (JSONException e) {
                LauncherLog.logInfoTagged(webAppsCache, "WebApps", "JSONException occured when registering gnp token with UEM");
            }
            HttpRequest2 request = HttpRequest2.post("com.garrobex.gdservice.appstore", "/bbd/appsStore/requests",
                    requestContext, new MessageBody(ContentType.JSON, body));
            ClientMonitor clientMonitor = ClientMonitor.AuthClientHolder.INSTANCE;
            // Reuses the retry schedule held by the web-apps cache instead of building one.
            RetrySchedule<HttpResult> retrySchedule = webAppsCache.cache;
            clientMonitor.client.enqueue(new RequestContext(request, responseCallback, retrySchedule));
        }
    };

    /**
     * Resets the last web apps request time.
     */
    @Override
    public void onMessageReceived(){
        LauncherConfig.lastReqWebApps(0L);
    }

    /**
     * Called when push channel is open. Registers the channel token to receive notifications.
     */
    @Override
    public void onChannelOpen(){
        registerTokenTask.run();
    }
}
