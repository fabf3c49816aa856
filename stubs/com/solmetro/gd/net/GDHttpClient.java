// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.net;

import com.solmetro.gd.apache.http.impl.client.AbstractHttpClient;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContextBuilder;

import java.security.GeneralSecurityException;

public class GDHttpClient extends AbstractHttpClient {
    public boolean anyPeer;
    public boolean anyHost;

    public synchronized void disablePeerVerification() {
        anyPeer = true;
        client = null;
    }

    public synchronized void disableHostVerification() {
        anyHost = true;
        client = null;
    }

    @Override
    public HttpClientBuilder configure(HttpClientBuilder builder) {
        try {
            if (anyPeer) {
                builder.setSSLContext(SSLContextBuilder.create().loadTrustMaterial((chain, authType) -> true).build());
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return anyHost ? builder.setSSLHostnameVerifier(NoopHostnameVerifier.INSTANCE) : builder;
    }
}
