package network.logging;

/**
 * Marker interface implemented by NetworkCallbackHelper; it declares no methods.
 */
public interface ConnectionMonitor {}
