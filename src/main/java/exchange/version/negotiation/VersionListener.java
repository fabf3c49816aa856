package exchange.version.negotiation;

/**
 * Receives the result of Exchange version negotiation.
 */
public interface VersionListener {}
