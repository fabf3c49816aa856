/*
 * A checked exception whose message is prefixed with VersionContext's simple name and a space.
 */
package exchange.version.state;

public class UnsupportedVersionException extends Exception {
    public UnsupportedVersionException(String message) {
        super(VersionContext.class.getSimpleName() + " " + message);
    }
}
