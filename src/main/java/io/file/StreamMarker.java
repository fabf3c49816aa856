package io.file;

/**
 * Declares no members, so any object can implement it.
 */
public interface StreamMarker {
    // Shared empty implementation.
    StreamMarker INSTANCE2 = new StreamMarker() {
    };
}
