// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http;

import org.apache.http.message.BasicHttpResponse;

public interface HttpResponse extends org.apache.http.HttpResponse {
    @Override
    HttpEntity getEntity();

    @Override
    Header[] getAllHeaders();

    /** A response of the served client, with its entity as this package's type. */
    class Wrapper extends BasicHttpResponse implements HttpResponse {
        public Wrapper(org.apache.http.HttpResponse response) {
            super(response.getStatusLine());
            setHeaders(response.getAllHeaders());
            if (response.getEntity() != null) {
                setEntity(new HttpEntity.Wrapper(response.getEntity()));
            }
        }

        @Override
        public HttpEntity getEntity() {
            return (HttpEntity) super.getEntity();
        }

        @Override
        public Header[] getAllHeaders() {
            return Header.wrap(super.getAllHeaders());
        }
    }
}
