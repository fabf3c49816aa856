/*
 * Declares an empty class with no fields or methods.
 */
package app.launcher;

public class LauncherPlaceholder {
}
