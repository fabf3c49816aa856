package network.logging;

/**
 * Network state as NetworkCallbackHelper reports it.
 */
public interface ConnectionMonitor {
    boolean isConnected();
}
