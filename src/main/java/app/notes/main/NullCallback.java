/*
 * Shared LogDelegate instance that declares no members of its own.
 */
package app.notes.main;

import app.sync2.LogDelegate;

public final class NullCallback implements LogDelegate {

    public static final NullCallback instance = new NullCallback();

}
