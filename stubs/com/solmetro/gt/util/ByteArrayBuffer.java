// Stand-in for the container SDK.
package com.solmetro.gt.util;

public class ByteArrayBuffer {
}
