/*
 * Empty class; each VersionPrefs holds one instance in its final lock field.
 */
package exchange.version.state;

public class CacheLock {}
