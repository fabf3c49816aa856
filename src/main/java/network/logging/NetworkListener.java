/*
 * Empty marker interface; NetworkCallbackHelper casts its listener to SyncSettingsFragment before
 * use.
 */
package network.logging;

public interface NetworkListener {}
