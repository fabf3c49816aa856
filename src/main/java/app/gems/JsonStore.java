/*
 * Reads, writes and deletes one JSON document under a per-namespace path on the follow-me
 * enterprise service, and reports outcomes through a JsonStoreCallback. Each call builds an
 * HttpRequest2 with the USER scope header and enqueues it on the shared ClientMonitor client, with
 * a retry schedule built from one RetryBuilder. That builder's filter is swapped under a lock for
 * a per-operation rule and then restored to the non-null default, so schedules built here carry
 * only their own operation's filter. update tries a PUT first and falls back to a POST create when
 * the entry does not exist.
 */
package app.gems;

import http.message.ContentType;
import http.message.HttpRequest2;
import http.message.MessageBody;
import http.message.RequestContext;
import http.codec.HttpResult;
import http.codec.ResponseCallback;
import app.retry.RetryBuilder;
import app.retry.RetrySchedule;
import app.retry.SecurityRetrySchedule;
import launcher.util.LauncherLog;

import java.util.Objects;

/**
 * JsonStore class
 *
 */
public class JsonStore<T> {

    public final JsonStoreCallback<T> callback;
    public final RetryBuilder<HttpResult> config;
    public final String path;

    public JsonStore(String namespace, JsonStoreCallback<T> callback) {
        // Example: namespace "prefs" gives the path /jsonstore/prefs.
        path = String.format("/jsonstore/%s", namespace);
        this.callback = callback;
        RetryBuilder<HttpResult> builder = SecurityRetrySchedule.newBuilder();
        // The default filter accepts any non-null result; per-operation filters below replace it
        // only while building.
        builder.filter = Objects::nonNull;
        // Three attempts apply to every schedule built from this builder.
        builder.attempts = 3;
        config = builder;
    }

    /**
     * Gets object from store and stores if accepted with callback
     *
     * @param clazz type of to be stored class
     */
    public void get(final Class<T> clazz) {
        LauncherLog.logInfo(JsonStore.class, new StringBuilder("Get jsonstore entry for ").append(path).toString());
        HttpRequest2 request = HttpRequest2.get("com.solmetro.gdservice.enterprise.followme", path, createHeaders());
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(HttpResult result, HttpRequest2 request) {
                // Failures are dropped silently; onLoaded runs only on success, with the body
                // parsed as clazz.
                if (result.isSuccessful()) {
                    callback.onLoaded(result.parseBody(clazz));
                }
            }
        };
        ClientMonitor.AuthClientHolder.INSTANCE.client.enqueue(new RequestContext(request, responseCallback, defaultSchedule()));
    }

    /**
     * Updates params into store
     *
     * @param value object to updates into to store
     */
    public void update(final T value) {
        LauncherLog.logInfo(JsonStore.class, new StringBuilder("Update jsonstore entry for ").append(path).toString());
        HttpRequest2 request = new HttpRequest2("com.solmetro.gdservice.enterprise.followme", HttpRequest2.HttpMethod.PUT, path, createHeaders(), new MessageBody(ContentType.JSON, value));
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(HttpResult result, HttpRequest2 request) {
                // A 404 means the entry is missing, so the same value is created with a POST
                // instead.
                if (result.httpStatus == 404) {
                    // No entry yet: create it
                    LauncherLog.logInfo(JsonStore.class, "Create jsonstore entry for " + path);
                    HttpRequest2 createRequest = HttpRequest2.post("com.solmetro.gdservice.enterprise.followme", path, createHeaders(), new MessageBody(ContentType.JSON, value));
                    final RetrySchedule<HttpResult> schedule;
                    synchronized (config) {
                        // Creation is accepted only on success; the filter is restored right after
                        // build so later schedules get the default again.
                        config.filter = new ExistingEntryFilter();
                        schedule = config.build();
                        config.filter = Objects::nonNull;
                    }
                    // JsonStoreListener reports onSaved or onSaveFailed for the create result.
                    JsonStoreListener listener = new JsonStoreListener(JsonStore.this, value);
                    ClientMonitor.AuthClientHolder.INSTANCE.client.enqueue(new RequestContext(createRequest, listener, schedule));
                } else if (result.isSuccessful()) {
                    callback.onSaved(value);
                }
            }
        };
        ClientMonitor.AuthClientHolder.INSTANCE.client.enqueue(new RequestContext(request, responseCallback, defaultSchedule()));
    }

    // Creates the request headers.
    public final HttpRequest2.HeaderList createHeaders() {
        HttpRequest2.HeaderList result = new HttpRequest2.HeaderList();
        result.headers.add(new HttpRequest2.Header2("X-Good-GEMS-Scope", "USER"));
        return result;
    }

    // Deletes the entry with the passed key, or the whole store path if the key is null.
    public final void delete(final String key) {
        String str = key != null ? path + "/" + key : path;
        LauncherLog.logInfo(JsonStore.class, "Delete jsonstore entry for " + str);
        HttpRequest2 request = new HttpRequest2("com.solmetro.gdservice.enterprise.followme", HttpRequest2.HttpMethod.DELETE, str, createHeaders(), null);
        final RetrySchedule<HttpResult> schedule;
        synchronized (config) {
            // For a delete, a 404 counts as an accepted outcome because the entry is already gone,
            // but onDeleted still fires only on success.
            config.filter = result -> result != null && (result.httpStatus == 404 || result.isSuccessful());
            schedule = config.build();
            config.filter = Objects::nonNull;
        }
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(HttpResult result, HttpRequest2 request) {
                if (result.isSuccessful()) {
                    callback.onDeleted(key);
                }
            }
        };
        ClientMonitor.AuthClientHolder.INSTANCE.client.enqueue(new RequestContext(request, responseCallback, schedule));
    }

    // Builds a schedule with the default filter.
    private RetrySchedule<HttpResult> defaultSchedule() {
        // Locked so that a build never picks up a filter that another thread has swapped in for a
        // moment.
        synchronized (config) {
            return config.build();
        }
    }

    // Callback for the results of jsonstore operations
    public interface JsonStoreCallback<T> {
        void onSaved(T value);

        void onDeleted(String key);

        void onSaveFailed(T value);

        void onLoaded(T value);
    }
}
