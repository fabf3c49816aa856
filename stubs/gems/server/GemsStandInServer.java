/*
 * Stand-in for the maker's settings server (GEMS), which can't be had here: HTTPS on the loopback
 * address, port chosen at start, with a self-signed certificate that the JDK's keytool makes at
 * start. It answers GET /api/serverinfo with a small JSON object and keeps a JSON store under
 * /jsonstore/ (GET, PUT, POST); other paths get 404. It also stands in for the app store service
 * (POST /bbd/appsStore/requests: the web apps and their icons, from webApps and webAppIcons) and
 * the launcher customization service (GET /api/getlauncherdata and each icon, from launcherIcons) and
 * the presence service (POST /presence/subscriptions, GET /presence/subscriptions/<subscriber>: the
 * watched contacts' presence, from presence).
 * A test points the app at it through the container settings (a service provider whose server cluster
 * names it) and trusts its certificate through trustCertificate.
 */
package gems.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GemsStandInServer
{
    static final char[] PASSWORD = "stand-in".toCharArray();

    private static File keyStore;
    private final HttpsServer https;
    public final AtomicInteger serverInfoRequests = new AtomicInteger();
    /** The JSON store's files by path (/jsonstore/<store>/<file>), kept for real. */
    public final Map<String, String> jsonStore = new ConcurrentHashMap<>();
    /** The app store's web apps by id, each as the store lists it ({type, id, name, iconChKey, extra}). */
    public final Map<String, JSONObject> webApps = new ConcurrentHashMap<>();
    /** Web app icons (Base64 PNG) by app id. */
    public final Map<String, String> webAppIcons = new ConcurrentHashMap<>();
    /** The launcher button's custom icons (Base64 PNG) by file name, e.g. launcher_mdpi.png. */
    public final Map<String, String> launcherIcons = new ConcurrentHashMap<>();
    /** Presence by user id, as the availability number the presence service reports (3000 available, 6000 busy, ...). */
    public final Map<String, Integer> presence = new ConcurrentHashMap<>();
    /** The contacts each presence subscriber (its notify id) watches. */
    private final Map<String, JSONArray> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger presenceSequence = new AtomicInteger();
    /** While set, /api/serverinfo answers only once it is counted down (stop counts it down). */
    public volatile CountDownLatch serverInfoHold;

    private GemsStandInServer() throws Exception
    {
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.start();
    }

    public static GemsStandInServer start() throws Exception
    {
        return new GemsStandInServer();
    }

    public int port()
    {
        return https.getAddress().getPort();
    }

    /**
     * Sets the JVM's trust store to the file that holds this server's certificate, and makes the
     * default TLS context one that trusts it (the default context is made once, maybe before).
     */
    public static void trustCertificate() throws Exception
    {
        System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore))
        {
            store.load(in, PASSWORD);
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
    }

    public void stop()
    {
        CountDownLatch hold = serverInfoHold;
        if (hold != null)
        {
            hold.countDown();
        }
        https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException
    {
        String body;
        int status;
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.startsWith("/jsonstore/"))
        {
            // GET reads a file, PUT replaces an existing one, POST creates it.
            boolean exists = jsonStore.containsKey(path);
            if ("POST".equals(method) || ("PUT".equals(method) && exists))
            {
                jsonStore.put(path, sent);
            }
            status = "POST".equals(method) || exists ? 200 : 404;
            body = "GET".equals(method) && exists ? jsonStore.get(path) : "{}";
        }
        else if ("GET".equals(method) && "/api/serverinfo".equals(path))
        {
            serverInfoRequests.incrementAndGet();
            CountDownLatch hold = serverInfoHold;
            try
            {
                if (hold != null)
                {
                    hold.await();
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            status = 200;
            body = "{\"serverName\":\"gems-stand-in\",\"serverVersion\":\"1.0.0.0\",\"services\":[\"jsonstore\"]}";
        }
        else if ((body = services(method, path, sent)) != null)
        {
            status = 200;
        }
        else
        {
            status = 404;
            body = "{}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    /** The app store's and the customization service's answers; null for other requests. */
    private String services(String method, String path, String sent)
    {
        try
        {
            if ("POST".equals(method) && "/bbd/appsStore/requests".equals(path))
            {
                return appStore(sent);
            }
            if ("GET".equals(method) && "/api/getlauncherdata".equals(path))
            {
                return launcherData();
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            if ("POST".equals(method) && "/presence/subscriptions".equals(path))
            {
                JSONObject subscription = new JSONObject(sent);
                subscriptions.put(subscription.getString("notify"), subscription.getJSONArray("contacts"));
                return presence(subscription.getJSONArray("contacts"));
            }
            if ("GET".equals(method) && path.startsWith("/presence/subscriptions/"))
            {
                return subscriptions.containsKey(name) ? presence(subscriptions.get(name)) : "{\"error\":{\"code\":2001}}";
            }
            if ("GET".equals(method) && path.startsWith("/api/icons/") && launcherIcons.containsKey(name))
            {
                return icon(name).put("image", launcherIcons.get(name)).toString();
            }
            return null;
        }
        catch (JSONException e)
        {
            return "{\"error\":{\"code\":400,\"description\":" + JSONObject.quote(e.getMessage()) + "}}";
        }
    }

    /** The contacts' presence; a contact with none known gets an error entry. */
    private String presence(JSONArray contacts) throws JSONException
    {
        JSONArray states = new JSONArray();
        for (int i = 0; i < contacts.length(); i++)
        {
            String contact = contacts.getString(i);
            states.put(presence.containsKey(contact) ? new JSONObject().put("id", contact).put("availability", presence.get(contact))
                    : new JSONObject().put("id", contact).put("error", "unknown contact"));
        }
        return new JSONObject().put("sequence", presenceSequence.incrementAndGet()).put("expiry", 180).put("contacts", states).toString();
    }

    /** getApps lists the stored web apps under a change key made from them; getAppsIcon the icons of the ids asked. */
    private String appStore(String sent) throws JSONException
    {
        JSONObject request = new JSONObject(sent);
        JSONObject respBody = new JSONObject();
        if ("getAppsIcon".equals(request.getString("req")))
        {
            JSONArray ids = request.getJSONObject("reqBody").getJSONArray("Ids");
            JSONArray icons = new JSONArray();
            for (int i = 0; i < ids.length(); i++)
            {
                if (webAppIcons.containsKey(ids.getString(i)))
                {
                    icons.put(new JSONObject().put("Id", ids.getString(i)).put("icon", webAppIcons.get(ids.getString(i))));
                }
            }
            respBody.put("icons", icons);
        }
        else
        {
            JSONArray apps = new JSONArray(new TreeMap<>(webApps).values());
            respBody.put("apps", apps).put("chKey", Integer.toHexString(apps.toString().hashCode()));
        }
        return new JSONObject().put("respBody", respBody).toString();
    }

    /** The customization: on while icons are stored, one image entry per icon. */
    private String launcherData() throws JSONException
    {
        JSONArray images = new JSONArray();
        for (String name : new TreeMap<>(launcherIcons).keySet())
        {
            images.put(icon(name).put("uri", "/api/icons/" + name));
        }
        return new JSONObject().put("IconCustomization", new JSONObject().put("enable", !launcherIcons.isEmpty())
                .put("serverVersion", "1.0.0.0").put("images", images)).toString();
    }

    /** An icon's name and a time stamp that changes with its content. */
    private JSONObject icon(String name) throws JSONException
    {
        return new JSONObject().put("name", name).put("timeStamp", launcherIcons.get(name).hashCode() & 0x7fffffffL);
    }

    private static synchronized SSLContext sslContext() throws Exception
    {
        if (keyStore == null)
        {
            keyStore = makeKeyStore();
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore))
        {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static File makeKeyStore() throws Exception
    {
        File store = new File(Files.createTempDirectory("gems-stand-in").toFile(), "keystore.p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "gems", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0)
        {
            throw new IOException("keytool failed");
        }
        return store;
    }
}
