package io.file;

import app.gcs2.NullSink;

/**
 * Empty implementation of StreamMarker, ResultMarker and NullSink, with a
 * shared instance.
 */
public class NullStreamHandler implements StreamMarker, ResultMarker, NullSink {
    /**
     * One stateless object can stand in for all three interfaces.
     */
    public static final NullStreamHandler NULL_HANDLER = new NullStreamHandler();
}
