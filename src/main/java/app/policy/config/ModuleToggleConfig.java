/*
 * Holds a single enable switch for a module, off by default.
 */
package app.policy.config;

public class ModuleToggleConfig
{
	public boolean mEnabled = false;
	
	public ModuleToggleConfig() {}
}
