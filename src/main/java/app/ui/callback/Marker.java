/*
 * An interface with no members, usable only as a type tag.
 */
package app.ui.callback;

public interface Marker {
}
