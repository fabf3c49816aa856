package network.logging;

/**
 * Implemented by NetworkCallbackHelper.
 */
public interface ConnectionMonitor {
    boolean isConnected();
}
