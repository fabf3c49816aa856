/*
 * The outcome of one negotiation. hasVersion is true exactly when a non-null version is given, so
 * new VersionResult(null) behaves like the no-arg failure form.
 */
package exchange.version.state;

import microsoft.exchange.webservices.data.core.enumeration.misc.ExchangeVersion;

public class VersionResult {

    public final boolean hasVersion;
    public final ExchangeVersion version;

    public VersionResult(ExchangeVersion version) {
        this.version = version;
        this.hasVersion = version != null;
    }

    public VersionResult() {
        this.hasVersion = false;
        this.version = null;
    }
}
