/*
 * Declares only an empty final class, with no constants or methods.
 */
package app.tags.util;

public final class ColorConstants {}
