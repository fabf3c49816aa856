package com.garrobex.gd.notes;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plays the phone's WebView engine for a test that names this shadow: the page a WebView loads runs
 * in headless Chromium (the engine of Android's WebView), scripts the app evaluates run there and
 * answer through their callbacks, and the page's calls of an interface the app added reach that
 * Java object. file:///android_asset/ is the app's assets folder.
 */
@Implements(WebView.class)
public class PageWebView extends ShadowWebView {

    private static String devTools;

    @RealObject
    private WebView realView;

    private final Map<Integer, CompletableFuture<JSONObject>> pending = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private WebSocket socket;
    private Object bridge;

    /** Starts Chromium once for the test process; returns its DevTools HTTP address. */
    private static synchronized String devTools() throws Exception {
        if (devTools == null) {
            File profile = Files.createTempDirectory("chromium").toFile();
            Process chromium = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu",
                    "--disable-quic", "--no-first-run", "--disable-background-networking",
                    "--disable-component-update", "--disable-sync", "--remote-debugging-port=0",
                    "--user-data-dir=" + profile, "about:blank").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(chromium::destroyForcibly));
            BufferedReader out = new BufferedReader(new InputStreamReader(chromium.getInputStream()));
            for (String line = out.readLine(); devTools == null; line = out.readLine()) {
                if (line == null) {
                    throw new IllegalStateException("chromium ended before it listened");
                }
                if (line.startsWith("DevTools listening on ws://")) {
                    devTools = "http://" + URI.create(line.substring(line.indexOf("ws://"))).getAuthority();
                }
            }
            new Thread(() -> out.lines().forEach(line -> { })).start();
        }
        return devTools;
    }

    /** This view's tab, opened at first use. */
    private synchronized WebSocket socket() throws Exception {
        if (socket == null) {
            HttpClient http = HttpClient.newHttpClient();
            HttpResponse<String> tab = http.send(HttpRequest.newBuilder(URI.create(devTools() + "/json/new?about:blank"))
                    .PUT(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
            String address = new JSONObject(tab.body()).getString("webSocketDebuggerUrl");
            socket = http.newWebSocketBuilder().buildAsync(URI.create(address), new Listener()).get(30, TimeUnit.SECONDS);
            send("Page.enable", new JSONObject());
            send("Runtime.enable", new JSONObject());
        }
        return socket;
    }

    /** Sends a DevTools command and waits for its result. */
    private JSONObject send(String method, JSONObject params) throws Exception {
        int id = ids.incrementAndGet();
        CompletableFuture<JSONObject> reply = new CompletableFuture<>();
        pending.put(id, reply);
        socket().sendText(new JSONObject().put("id", id).put("method", method).put("params", params).toString(), true);
        JSONObject answer = reply.get(30, TimeUnit.SECONDS);
        if (answer.has("error")) {
            throw new IllegalStateException(method + ": " + answer.get("error"));
        }
        return answer.getJSONObject("result");
    }

    /** Runs a script in the page and returns its value (null for undefined). */
    public Object run(String script) {
        try {
            JSONObject result = send("Runtime.evaluate", new JSONObject().put("expression", script)
                    .put("returnByValue", true).put("userGesture", true));
            if (result.has("exceptionDetails")) {
                throw new IllegalStateException(script + ": " + result.getJSONObject("exceptionDetails"));
            }
            return result.getJSONObject("result").opt("value");
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types text at the page's cursor, as the keyboard does. */
    public void type(String text) throws Exception {
        send("Input.insertText", new JSONObject().put("text", text));
    }

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        bridge = object;
        StringBuilder stubs = new StringBuilder("window." + name + " = {");
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                stubs.append(method.getName()).append(": function () { androidBridge(JSON.stringify(['")
                        .append(method.getName()).append("', Array.prototype.slice.call(arguments)])); },");
            }
        }
        try {
            send("Runtime.addBinding", new JSONObject().put("name", "androidBridge"));
            send("Page.addScriptToEvaluateOnNewDocument", new JSONObject().put("source", stubs + "};"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        String page = url.replace("file:///android_asset/", new File("src/main/assets").getAbsoluteFile().toURI().toString());
        try {
            send("Page.navigate", new JSONObject().put("url", page));
            for (int i = 0; i < 100 && !"complete".equals(run("document.readyState")); i++) {
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(realView, url));
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        Object result = run(script);
        // The callback gets the value as JSON, as the WebView hands it over.
        String value = result == null ? "null" : result instanceof String ? JSONObject.quote((String) result) : result.toString();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(value));
        }
    }

    /** The page's call of the added interface, run on the Java object as the WebView's bridge thread does. */
    private void call(String payload) throws Exception {
        JSONArray call = new JSONArray(payload);
        JSONArray args = call.getJSONArray(1);
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(call.getString(0)) && method.getParameterCount() == args.length()) {
                Object[] values = new Object[args.length()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = args.isNull(i) ? null : args.get(i).toString();
                }
                method.invoke(bridge, values);
                return;
            }
        }
    }

    private final class Listener implements WebSocket.Listener {
        private final StringBuilder text = new StringBuilder();

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
                try {
                    JSONObject message = new JSONObject(text.toString());
                    if (message.has("id")) {
                        pending.remove(message.getInt("id")).complete(message);
                    } else if ("Runtime.bindingCalled".equals(message.optString("method"))) {
                        call(message.getJSONObject("params").getString("payload"));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                } finally {
                    text.setLength(0);
                }
            }
            webSocket.request(1);
            return null;
        }
    }
}
