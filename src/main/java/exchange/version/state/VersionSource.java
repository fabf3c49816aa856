package exchange.version.state;

/**
 * Provides the Exchange service used for version negotiation.
 */
public interface VersionSource {}
