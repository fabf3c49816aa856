package com.garrobex.gd.notes;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceListener;

import gems.server.GemsStandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * Another app of the container, played in this app's process: the container lists it as a service
 * provider at this app's address, so what the app sends it reaches GDService's listener, which
 * {@link #serve} takes over to keep each request. After the test the app's own listener is back and
 * the container reads its settings afresh.
 */
public final class OtherApp extends ExternalResource {

    /** A request the other app received. */
    public static final class Request {
        public final String application;
        public final String service;
        public final String method;
        public final Object params;
        public final String[] attachments;
        public final String requestID;

        Request(String application, String service, String method, Object params, String[] attachments, String requestID) {
            this.application = application;
            this.service = service;
            this.method = method;
            this.params = params;
            this.attachments = attachments;
            this.requestID = requestID;
        }
    }

    /** The requests received, in order. */
    public final List<Request> received = new ArrayList<>();

    private GDServiceListener app;

    /** Lists a service provider at this app's address offering the service; returns its entry in the container settings. */
    public static JSONObject provider(String identifier, String service, String type) throws JSONException {
        JSONObject provider = new JSONObject().put("identifier", identifier).put("name", identifier).put("version", "1.0.0.0")
                .put("address", GDAndroid.getInstance().getApplicationId())
                .put("services", new JSONArray().put(new JSONObject().put("identifier", service).put("version", "1.0.0.0").put("type", type)));
        GDAndroid.getInstance().settings().getJSONArray("serviceProviders").put(provider);
        return provider;
    }

    /**
     * Starts the settings-server stand-in, trusted, and lists it as the server of the email service
     * and of this app.
     */
    public static GemsStandInServer settingsServer() throws Exception {
        GemsStandInServer gems = GemsStandInServer.start();
        GemsStandInServer.trustCertificate();
        JSONObject server = new JSONObject().put("server", "localhost").put("port", gems.port()).put("priority", 1);
        provider("com.solmetro.gems.stand-in", "com.solmetro.gdservice.enterprise.email", "GD_SERVICE_TYPE_SERVER")
                .put("serverCluster", new JSONArray().put(server));
        GDAndroid.getInstance().settings().getJSONObject("config").put("appServers", new JSONArray().put(server));
        return gems;
    }

    /** Offers the service as the application with this identifier and keeps the requests it receives. */
    public void serve(String identifier, String service) throws JSONException {
        serve(identifier, service, request -> { });
    }

    /** Offers the service as the application with this identifier; keeps each request it receives, then hands it to the answer. */
    public void serve(String identifier, String service, Consumer<Request> answer) throws JSONException {
        provider(identifier, service, "GD_SERVICE_TYPE_APPLICATION");
        if (app == null) {
            app = GDService.listener;
        }
        GDService.listener = new GDServiceListener() {
            public void onReceiveMessage(String application, String service, String version, String method, Object params, String[] attachments, String requestID) {
                Request request = new Request(application, service, method, params, attachments, requestID);
                received.add(request);
                answer.accept(request);
            }

            public void onMessageSent(String application, String requestID, String[] attachments) {
            }

            public void onReceivingAttachments(String application, int numberOfAttachments, String requestID) {
            }

            public void onReceivingAttachmentFile(String application, String path, long size, String requestID) {
            }
        };
    }

    @Override
    protected void after() {
        if (app != null) {
            GDService.listener = app;
            GDAndroid.getInstance().settings = null;
        }
    }
}
