// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http.entity;

import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.HttpEntity;

import java.io.UnsupportedEncodingException;

public class StringEntity extends org.apache.http.entity.StringEntity implements HttpEntity {
    public StringEntity(String string, String charset) throws UnsupportedEncodingException {
        super(string, charset);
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
