// Stand-in for the container SDK.
package com.solmetro.gt.util;

import java.io.ByteArrayOutputStream;

public class ByteArrayBuffer extends ByteArrayOutputStream {
    public ByteArrayBuffer(int capacity) {
        super(capacity);
    }
}
