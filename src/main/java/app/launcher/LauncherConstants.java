/*
 * Holds one shared integer constant whose value is zero.
 */
package app.launcher;

public final class LauncherConstants {
    public static final int ZERO = 0;
}
