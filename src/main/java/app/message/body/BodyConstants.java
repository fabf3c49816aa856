/*
 * Declares an empty final class with no members of its own.
 */
package app.message.body;

public final class BodyConstants {
}
