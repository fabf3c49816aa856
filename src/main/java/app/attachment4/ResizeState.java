/*
 * Declares five resize stages, from INITIALIZED to HANDLING, in declaration order.
 */
package app.attachment4;

public enum ResizeState {
    INITIALIZED,
    RESTRICTED,
    REQUEST_RESIZE,
    RESIZE,
    HANDLING
}
