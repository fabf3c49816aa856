// Stand-in for the container SDK: the native content checker; it never reports a result here.
package com.solmetro.gd.ndkproxy.util;

public class FileList {
    public Object delegate;

    public void init() {
    }

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }
}
