// Stand-in for the container SDK: its repackaged HTTP client hands on to Apache HttpClient 4.5.
package com.solmetro.gd.apache.http;

import org.apache.http.message.BasicHeader;

public interface Header extends org.apache.http.Header {
    class Basic extends BasicHeader implements Header {
        public Basic(String name, String value) {
            super(name, value);
        }
    }

    static Header wrap(org.apache.http.Header h) {
        return h == null || h instanceof Header ? (Header) h : new Basic(h.getName(), h.getValue());
    }

    static Header[] wrap(org.apache.http.Header[] headers) {
        Header[] result = new Header[headers.length];
        for (int i = 0; i < headers.length; i++) {
            result[i] = wrap(headers[i]);
        }
        return result;
    }
}
