// Stand-in for the container SDK: the container itself. It authorizes at once (a sign-in), on the
// main thread after applicationInit, and hands over the configuration, policy, service providers,
// entitlements and threat level that stubs/container-settings.json holds (the system property
// container.settings may name another file).
package com.solmetro.gd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class GDAndroid implements GDAndroidAPI {
    public static final GDAndroid INSTANCE = new GDAndroid();

    public Context context;
    public GDStateListener listener;
    public boolean authorized;
    public JSONObject settings;
    public final AtomicInteger requestIds = new AtomicInteger();

    public static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static GDAndroid getInstance() {
        return INSTANCE;
    }

    public static String getVersion() {
        return INSTANCE.settings().optString("version");
    }

    @Override
    public String getClientVersion() {
        return getVersion();
    }

    public JSONObject settings() {
        if (settings == null) {
            File file = new File(System.getProperty("container.settings", "stubs/container-settings.json"));
            try {
                settings = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("container settings not readable: " + file.getAbsolutePath(), e);
            }
        }
        return settings;
    }

    public void applicationInit(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The container starts its analytics before unlock: the pre-unlock storage is loaded and
        // the manager hears the container's state broadcasts. Without the native library (not
        // built) the analytics stay off.
        if (NativeLibrary.load(this.context) && this.context instanceof android.app.Application) {
            app.analytics.AnalyticsInitializer.initialize((android.app.Application) this.context);
            com.garrobex.analytics.analyticsengine.AnalyticsManager.instance.registerAppStateReceiver();
        }
        authorized = false;
        settings = null; // a new process reads the container's settings afresh
        mainHandler().post(this::authorize);
    }

    public void activityInit(Activity activity) {
    }

    public void setGDStateListener(GDStateListener listener) {
        this.listener = listener;
        if (authorized) {
            mainHandler().post(() -> notifyAuthorized(listener));
        }
    }

    public void authorize() {
        authorized = true;
        if (listener != null) {
            notifyAuthorized(listener);
        }
        broadcast("com.solmetro.gd.AUTHORIZED");
        broadcast("com.solmetro.gd.UPDATE_CONFIG");
        broadcast("com.solmetro.gd.UPDATE_POLICY");
        broadcast("com.solmetro.gd.UPDATE_ENTITLEMENTS");
        reportThreatLevel();
    }

    /** Tells the app the threat level that the settings hold, as the container's threat state broadcast does. */
    public void reportThreatLevel() {
        Bundle level = new Bundle();
        level.putString("com.garrobex.analytics.BIS.THREAT_LEVEL", settings().optString("threatLevel", null));
        GDLocalBroadcastManager.getInstance().sendBroadcast(new Intent("com.garrobex.analytics.THREAT_STATE_CHANGE")
                .putExtra("com.garrobex.analytics.BIS.THREAT_LEVEL_EXTRA", level));
    }

    /** The device's threat level changes: the settings keep the new one, which the container reports from now on. */
    public void changeThreatLevel(String level) throws org.json.JSONException {
        settings().put("threatLevel", level);
        reportThreatLevel();
    }

    public void notifyAuthorized(GDStateListener l) {
        l.onAuthorized();
        l.onUpdateConfig(getApplicationConfig());
        l.onUpdatePolicy(getApplicationPolicy());
    }

    public void broadcast(String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }

    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    public Map<String, Object> getApplicationConfig() {
        HashMap<String, Object> config = toMap(settings().optJSONObject("config"));
        Object servers = config.get("appServers");
        if (servers instanceof List) {
            config.put("appServers", toServers((List<?>) servers));
        }
        return config;
    }

    public Map<String, Object> getApplicationPolicy() {
        return toMap(settings().optJSONObject("policy"));
    }

    public String getApplicationId() {
        return settings().has("applicationId") ? settings().optString("applicationId") : context.getPackageName();
    }

    public SharedPreferences getGDSharedPreferences(String name, int mode) {
        // The container's secure store: its own files, opened on the base context, past the
        // Application's own redirection of preference names to the secure context.
        Context base = context instanceof android.content.ContextWrapper
                ? ((android.content.ContextWrapper) context).getBaseContext() : context;
        return base.getSharedPreferences("gd." + name, mode);
    }

    /** The container screens the app asked for, in order; the stand-in has none to show. */
    public final List<String> openedScreens = new ArrayList<>();

    public boolean openChangePasswordUI() {
        return openedScreens.add("changePassword");
    }

    public boolean openFingerprintSettingsUI() {
        return openedScreens.add("fingerprintSettings");
    }

    /** As the settings' "fingerprint" says (none by default). */
    public boolean supportsFingerprintAuthentication() {
        return settings().optBoolean("fingerprint");
    }

    @Override
    public int getEntitlementVersions(String id, GDEntitlementVersionsRequestCallback callback) {
        final int requestId = requestIds.incrementAndGet();
        final List<GDVersion> versions = new ArrayList<>();
        JSONArray list = settings().optJSONObject("entitlements") != null
                ? settings().optJSONObject("entitlements").optJSONArray(id) : null;
        for (int i = 0; list != null && i < list.length(); i++) {
            versions.add(new GDVersion(list.optString(i)));
        }
        mainHandler().post(() -> callback.onReceivedEntitlementVersions(requestId, 0, versions));
        return requestId;
    }

    public Vector<GDServiceProvider> getServiceProviders() {
        Vector<GDServiceProvider> providers = new Vector<>();
        JSONArray list = settings().optJSONArray("serviceProviders");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject p = list.optJSONObject(i);
            GDServiceProvider provider = new GDServiceProvider();
            provider.identifier = p.optString("identifier");
            provider.name = p.optString("name");
            provider.address = p.has("address") ? p.optString("address") : context.getPackageName();
            provider.version = p.optString("version");
            JSONArray services = p.optJSONArray("services");
            for (int j = 0; services != null && j < services.length(); j++) {
                JSONObject s = services.optJSONObject(j);
                provider.services.add(new GDServiceDetail(s.optString("identifier"), s.optString("version"),
                        GDServiceType.valueOf(s.optString("type", "GD_SERVICE_TYPE_APPLICATION"))));
            }
            JSONArray cluster = p.optJSONArray("serverCluster");
            if (cluster != null) {
                provider.serverCluster.addAll(toServers(toList(cluster)));
            }
            providers.add(provider);
        }
        return providers;
    }

    @Override
    public Vector<GDServiceProvider> getServiceProvidersFor(String id, String version, GDServiceType type) {
        Vector<GDServiceProvider> result = new Vector<>();
        for (GDServiceProvider provider : getServiceProviders()) {
            for (GDServiceDetail s : provider.services) {
                if (s.identifier.equals(id) && (version == null || version.equals(s.version)) && s.serviceType == type) {
                    result.add(provider);
                    break;
                }
            }
        }
        return result;
    }

    public static List<GDAppServer> toServers(List<?> list) {
        List<GDAppServer> servers = new ArrayList<>();
        for (Object o : list) {
            Map<?, ?> m = (Map<?, ?>) o;
            servers.add(new GDAppServer((String) m.get("server"), (Integer) m.get("port"), (Integer) m.get("priority")));
        }
        return servers;
    }

    public static HashMap<String, Object> toMap(JSONObject o) {
        HashMap<String, Object> map = new HashMap<>();
        if (o == null) {
            return map;
        }
        for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, unwrap(o.opt(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray a) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(unwrap(a.opt(i)));
        }
        return list;
    }

    public static Object unwrap(Object v) {
        if (v instanceof JSONObject) {
            return toMap((JSONObject) v);
        }
        if (v instanceof JSONArray) {
            return toList((JSONArray) v);
        }
        return v == JSONObject.NULL ? null : v;
    }
}
