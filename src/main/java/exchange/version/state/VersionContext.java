/*
 * An immutable pair of a VersionSource and a VersionPrefs, which VersionNegotiator builds once per
 * negotiate call.
 */
package exchange.version.state;

public class VersionContext {
    public final VersionSource source;
    public final VersionPrefs prefs;

    public VersionContext(VersionSource source, VersionPrefs prefs) {
        this.source = source;
        this.prefs = prefs;
    }
}
