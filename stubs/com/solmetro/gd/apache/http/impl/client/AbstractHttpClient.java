// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
// The request is really sent, by the served client, with the params and credentials set here.
package com.solmetro.gd.apache.http.impl.client;

import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.ResponseHandler;
import com.solmetro.gd.apache.http.client.methods.HttpUriRequest;
import com.solmetro.gd.apache.http.params.BasicHttpParams;
import com.solmetro.gd.apache.http.params.HttpParams;
import com.solmetro.gd.apache.http.protocol.HttpContext;

import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.params.HttpClientParamConfig;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public abstract class AbstractHttpClient {
    public HttpParams params = new BasicHttpParams();
    public final CredentialsProvider credentials = new BasicCredentialsProvider();
    public CloseableHttpClient client;

    public HttpParams getParams() {
        return params;
    }

    public synchronized void setParams(HttpParams params) {
        this.params = params;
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
        if (client == null) {
            client = configure(HttpClientBuilder.create()
                    .setDefaultCredentialsProvider(credentials)
                    .setDefaultRequestConfig(HttpClientParamConfig.getRequestConfig(params))).build();
        }
        return client;
    }

    public HttpClientBuilder configure(HttpClientBuilder builder) {
        return builder;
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
