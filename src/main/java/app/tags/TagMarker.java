/*
 * Declares an interface with no methods, which classes use only as a type marker.
 */
package app.tags;

public interface TagMarker {
}
