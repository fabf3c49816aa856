// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http;

import org.apache.http.entity.HttpEntityWrapper;

public interface HttpEntity extends org.apache.http.HttpEntity {
    @Override
    Header getContentType();

    @Override
    Header getContentEncoding();

    class Wrapper extends HttpEntityWrapper implements HttpEntity {
        public Wrapper(org.apache.http.HttpEntity entity) {
            super(entity);
        }

        @Override
        public Header getContentType() {
            return Header.wrap(super.getContentType());
        }

        @Override
        public Header getContentEncoding() {
            return Header.wrap(super.getContentEncoding());
        }
    }
}
