/*
 * Empty class; each VersionPrefs constructor creates one instance for its updateLock field.
 */
package exchange.version.state;

public class UpdateLock {}
