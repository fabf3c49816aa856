/*
 * Runs an Android WebView's page in one shared headless Chromium process, driven over the Chrome
 * DevTools protocol. Each view opens its own tab on first use and talks to it through a WebSocket.
 * Each command carries a fresh id and blocks until the Listener completes the matching future in
 * pending. Page loads, script evaluation, viewport size, drawing and taps are forwarded as
 * DevTools commands. Calls from the page to an added interface come back as binding events and are
 * invoked on the Java object by reflection.
 */
package com.garrobex.gd.notes;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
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

    /**
     * HTTP address of the one Chromium started per JVM, shared by every shadowed view and every
     * test; null until devTools() first runs.
     */
    private static String devTools;

    @RealObject
    private WebView realView;

    /**
     * Futures waiting for replies, keyed by command id; send adds an entry and the Listener
     * removes and completes it on the WebSocket's thread.
     */
    private final Map<Integer, CompletableFuture<JSONObject>> pending = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    /**
     * This view's tab connection, created lazily by socket().
     */
    private WebSocket socket;
    /**
     * Only the object from the latest addJavascriptInterface call receives page calls.
     */
    private Object bridge;
    /**
     * Created once, on first use, by access().
     */
    private WebView.PrivateAccess access;

    /** Starts Chromium once for the test process; returns its DevTools HTTP address. */
    private static synchronized String devTools() throws Exception {
        // The static synchronized method plus this null check mean concurrent first calls start
        // Chromium only once.
        if (devTools == null) {
            File profile = Files.createTempDirectory("chromium").toFile();
            // Port 0 lets Chromium choose a free port and print it. Chromium writes that line to
            // stderr, which redirectErrorStream merges into the stream read below.
            Process chromium = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu",
                    "--disable-quic", "--no-first-run", "--disable-background-networking",
                    "--disable-component-update", "--disable-sync", "--remote-debugging-port=0",
                    "--user-data-dir=" + profile, "about:blank").redirectErrorStream(true).start();
            // Kills Chromium when the JVM exits, since no test stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(chromium::destroyForcibly));
            BufferedReader out = new BufferedReader(new InputStreamReader(chromium.getInputStream()));
            // Reads output until the listening line sets devTools; a null line means the process
            // exited first.
            for (String line = out.readLine(); devTools == null; line = out.readLine()) {
                if (line == null) {
                    throw new IllegalStateException("chromium ended before it listened");
                }
                if (line.startsWith("DevTools listening on ws://")) {
                    devTools = "http://" + URI.create(line.substring(line.indexOf("ws://"))).getAuthority();
                }
            }
            // Keeps draining Chromium's output so the process never stalls on a full pipe.
            new Thread(() -> out.lines().forEach(line -> { })).start();
        }
        return devTools;
    }

    /** This view's tab, opened at first use. */
    private synchronized WebSocket socket() throws Exception {
        if (socket == null) {
            HttpClient http = HttpClient.newHttpClient();
            // The DevTools HTTP endpoint /json/new, called with PUT, opens a new tab and answers
            // with JSON describing it.
            HttpResponse<String> tab = http.send(HttpRequest.newBuilder(URI.create(devTools() + "/json/new?about:blank"))
                    .PUT(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.ofString());
            String address = new JSONObject(tab.body()).getString("webSocketDebuggerUrl");
            socket = http.newWebSocketBuilder().buildAsync(URI.create(address), new Listener()).get(30, TimeUnit.SECONDS);
            // These calls reach send, which calls socket() again; the field is already set and the
            // lock is reentrant, so this does not recurse.
            send("Page.enable", new JSONObject());
            send("Runtime.enable", new JSONObject());
        }
        return socket;
    }

    /** Sends a DevTools command and waits for its result. */
    private JSONObject send(String method, JSONObject params) throws Exception {
        // Ids start at 1 and never repeat within a view, so replies cannot be confused.
        int id = ids.incrementAndGet();
        CompletableFuture<JSONObject> reply = new CompletableFuture<>();
        pending.put(id, reply);
        socket().sendText(new JSONObject().put("id", id).put("method", method).put("params", params).toString(), true);
        // Waits up to 30 seconds; a timeout throws and is wrapped by the public callers.
        JSONObject answer = reply.get(30, TimeUnit.SECONDS);
        if (answer.has("error")) {
            throw new IllegalStateException(method + ": " + answer.get("error"));
        }
        return answer.getJSONObject("result");
    }

    /** Runs a script in the page and returns its value (null for undefined). */
    public Object run(String script) {
        try {
            // returnByValue makes the reply carry the value as JSON rather than a remote object
            // handle; userGesture makes the page treat the evaluation as a user action.
            JSONObject result = send("Runtime.evaluate", new JSONObject().put("expression", script)
                    .put("returnByValue", true).put("userGesture", true));
            if (result.has("exceptionDetails")) {
                throw new IllegalStateException(script + ": " + result.getJSONObject("exceptionDetails"));
            }
            // opt gives null when no value field is present, as for undefined; a JavaScript null
            // arrives as JSONObject.NULL.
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
        // Keeps Robolectric's own record of added interfaces.
        super.addJavascriptInterface(object, name);
        bridge = object;
        // Builds a script such as window.name = {save: function () {...},}; with one function per
        // annotated method. Each function posts ['save', [args]] as JSON text to the binding.
        StringBuilder stubs = new StringBuilder("window." + name + " = {");
        for (Method method : object.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                stubs.append(method.getName()).append(": function () { androidBridge(JSON.stringify(['")
                        .append(method.getName()).append("', Array.prototype.slice.call(arguments)])); },");
            }
        }
        try {
            // Runtime.addBinding defines window.androidBridge; each call to it arrives as a
            // Runtime.bindingCalled event carrying the string argument.
            send("Runtime.addBinding", new JSONObject().put("name", "androidBridge"));
            // Injected only into documents created after this command, so the interface must be
            // added before loadUrl for a page to see it.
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
            // Polls readyState at most 100 times, 50 ms apart (about 5 seconds), then carries on
            // even if the page is not complete.
            for (int i = 0; i < 100 && !"complete".equals(run("document.readyState")); i++) {
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Posted to the main looper, so onPageFinished runs only when the test idles the looper,
        // after loadUrl has returned.
        new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(realView, url));
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        // Runs synchronously on the calling thread; only the callback is deferred to the main
        // looper.
        Object result = run(script);
        // The callback gets the value as JSON, as the WebView hands it over.
        String value = result == null ? "null" : result instanceof String ? JSONObject.quote((String) result) : result.toString();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(value));
        }
    }

    /** The view's calls that the engine answers with the plain view's own: its frame (also the page's viewport) and focus. */
    private WebView.PrivateAccess access() {
        if (access == null) {
            // PrivateAccess's super_ methods run View's own implementations.
            access = realView.new PrivateAccess();
        }
        return access;
    }

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        // Reports true only when the bounds actually changed.
        boolean changed = access().super_setFrame(left, top, right, bottom);
        float density = realView.getResources().getDisplayMetrics().density;
        // An empty or inverted frame is not sent to the page.
        if (changed && right > left && bottom > top) {
            try {
                // The page's viewport is in CSS pixels. A 720x1280 frame at density 2 becomes
                // 360x640 with deviceScaleFactor 2; at mdpi (density 1) the sizes pass through
                // unchanged.
                send("Emulation.setDeviceMetricsOverride", new JSONObject().put("width", Math.round((right - left) / density))
                        .put("height", Math.round((bottom - top) / density)).put("deviceScaleFactor", density).put("mobile", true));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return changed;
    }

    @Implementation
    protected boolean requestFocus(int direction, Rect previouslyFocused) {
        // Focus is left to View's own handling.
        return access().super_requestFocus(direction, previouslyFocused);
    }

    /** The page as the engine shows it in the view. */
    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        try {
            // The screenshot arrives as base64 PNG of the current viewport.
            byte[] png = java.util.Base64.getDecoder().decode(send("Page.captureScreenshot", new JSONObject()).getString("data"));
            // The null source rect means the whole image, scaled into the view's bounds.
            canvas.drawBitmap(BitmapFactory.decodeByteArray(png, 0, png.length), null,
                    new Rect(0, 0, realView.getWidth(), realView.getHeight()), null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger on the view: the view takes focus and the page gets the tap where it lies. */
    @Implementation(methodName = "onTouchEvent")
    protected boolean touch(MotionEvent event) {
        float density = realView.getResources().getDisplayMetrics().density;
        // Only down and up are forwarded; moves and other actions are consumed with true and never
        // reach the page.
        String type = event.getActionMasked() == MotionEvent.ACTION_DOWN ? "mousePressed"
                : event.getActionMasked() == MotionEvent.ACTION_UP ? "mouseReleased" : null;
        if (type == null) {
            return true;
        }
        if ("mousePressed".equals(type)) {
            // Focus comes first, before the page sees the press.
            realView.requestFocus();
        }
        try {
            // View pixels are divided by density to get CSS pixels; a touch at (240, 400) with
            // density 2 becomes (120, 200).
            send("Input.dispatchMouseEvent", new JSONObject().put("type", type).put("x", event.getX() / density)
                    .put("y", event.getY() / density).put("button", "left").put("clickCount", 1));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The page's call of the added interface, run on the Java object as the WebView's bridge thread does. */
    private void call(String payload) throws Exception {
        // The payload is the stubs' ['method', [args]] array.
        JSONArray call = new JSONArray(payload);
        JSONArray args = call.getJSONArray(1);
        for (Method method : bridge.getClass().getMethods()) {
            // The first public method with a matching name and argument count is invoked; if none
            // matches, the call is dropped silently.
            if (method.getName().equals(call.getString(0)) && method.getParameterCount() == args.length()) {
                Object[] values = new Object[args.length()];
                for (int i = 0; i < values.length; i++) {
                    // Each argument is passed as its string form, with JSON text for objects and
                    // arrays, and a JSON null becomes Java null.
                    values[i] = args.isNull(i) ? null : args.get(i).toString();
                }
                // Runs on the WebSocket listener thread, not the main looper.
                method.invoke(bridge, values);
                return;
            }
        }
    }

    /**
     * Receives every message on this view's tab: command replies and page events.
     */
    private final class Listener implements WebSocket.Listener {
        /**
         * Collects the fragments of one message until last is true.
         */
        private final StringBuilder text = new StringBuilder();

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            text.append(data);
            if (last) {
                try {
                    JSONObject message = new JSONObject(text.toString());
                    // Replies carry the command's id; events carry a method instead.
                    if (message.has("id")) {
                        pending.remove(message.getInt("id")).complete(message);
                    } else if ("Runtime.bindingCalled".equals(message.optString("method"))) {
                        call(message.getJSONObject("params").getString("payload"));
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                } finally {
                    // Cleared even on failure, so the next message starts empty.
                    text.setLength(0);
                }
            }
            // Java's WebSocket delivers nothing more until more is requested, so each message asks
            // for the next one.
            webSocket.request(1);
            return null;
        }
    }
}
