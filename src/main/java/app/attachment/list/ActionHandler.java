/*
 * Declares an empty interface with no methods or constants.
 */
package app.attachment.list;

public interface ActionHandler {
}
