/*
 * Declares no methods; implementers only take on the CountListener type.
 */
package app.attachment.list;

public interface CountListener {
}
