// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
// The request is really sent, by the served client, with the params and credentials set here.
package com.solmetro.gd.apache.http.impl.client;

import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.ResponseHandler;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.apache.http.params.BasicHttpParams;
import com.solmetro.gd.apache.http.params.HttpParams;
import com.solmetro.gd.apache.http.protocol.HttpContext;

import org.apache.http.HttpHost;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.params.HttpClientParamConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public abstract class AbstractHttpClient {
    public HttpParams params = new BasicHttpParams();
    public final CredentialsProvider credentials = new BasicCredentialsProvider();
    public CloseableHttpClient client;

    public HttpParams getParams() {
        return params;
    }

    public synchronized void setParams(HttpParams params) {
        this.params = params;
        // Dropping the built client makes the next call to client() rebuild it from these params.
        // Apache's own AbstractHttpClient keeps no such built client and reads whatever params it
        // holds at each execute.
        client = null;
    }

    public CredentialsProvider getCredentialsProvider() {
        return credentials;
    }

    public ClientConnectionManager getConnectionManager() {
        return client().getConnectionManager();
    }

    /** The client is built on first use, from the params as they are then. */
    public synchronized CloseableHttpClient client() {
        // Parameters set on the object returned by getParams() after this build don't reach later
        // requests here unless setParams runs. Apache's AbstractHttpClient applies them on its
        // next execute.
        if (client == null) {
            client = configure(HttpClientBuilder.create()
                    .setDefaultCredentialsProvider(credentials)
                    .setDefaultRequestConfig(HttpClientParamConfig.getRequestConfig(params))).build();
        }
        return client;
    }

    /**
     * The connection manager is given here, with the TLS sockets of javax.net.ssl: the builder's
     * default one loads org.apache.http.conn.ssl, which android-all's legacy classes hide under
     * Robolectric.
     */
    public HttpClientBuilder configure(HttpClientBuilder builder) {
        return builder.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .register("https", new TlsSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault(), true))
                .build()));
    }

    public static class TlsSocketFactory implements LayeredConnectionSocketFactory {
        public final SSLSocketFactory factory;
        public final boolean verifyHost;

        public TlsSocketFactory(SSLSocketFactory factory, boolean verifyHost) {
            this.factory = factory;
            this.verifyHost = verifyHost;
        }

        @Override
        public Socket createSocket(org.apache.http.protocol.HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
                                    InetSocketAddress local, org.apache.http.protocol.HttpContext context) throws IOException {
            Socket s = socket != null ? socket : createSocket(context);
            if (local != null) {
                s.bind(local);
            }
            s.connect(remote, timeout);
            return createLayeredSocket(s, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, org.apache.http.protocol.HttpContext context) throws IOException {
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
            if (verifyHost) {
                SSLParameters params = ssl.getSSLParameters();
                params.setEndpointIdentificationAlgorithm("HTTPS");
                ssl.setSSLParameters(params);
            }
            ssl.startHandshake();
            return ssl;
        }
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return new HttpResponse.Wrapper(client().execute(request));
    }

    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException {
        return new HttpResponse.Wrapper(client().execute(request, context));
    }

    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> handler) throws IOException {
        org.apache.http.HttpResponse response = client().execute(request);
        try {
            return handler.handleResponse(new HttpResponse.Wrapper(response));
        } finally {
            EntityUtils.consumeQuietly(response.getEntity());
        }
    }
}
