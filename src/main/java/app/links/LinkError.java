/*
 * Base checked exception for link failures; the marker argument is ignored.
 */
package app.links;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class LinkError extends Exception {
    public LinkError(String message, DefaultConstructorMarker $constructor_marker) {
        super(message);
    }
}
