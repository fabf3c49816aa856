/*
 * Holds a single sideloading switch, off until a caller sets it.
 */
package app.policy.config;

public class SideloadConfig
{
	public boolean mSideloadEnabled = false;
	
	public SideloadConfig() {}
}
