package io.file;

/**
 * Marker interface with a shared empty implementation.
 */
public interface ResultMarker {

    /**
     * This is a different object from NullStreamHandler.NULL_HANDLER, which also implements this
     * interface.
     */
    ResultMarker INSTANCE = new ResultMarker() {
    };

}
