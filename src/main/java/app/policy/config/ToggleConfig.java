/*
 * Holds one enable flag that starts false.
 */
package app.policy.config;

public class ToggleConfig
{
	public boolean mEnabled = false;
	
	public ToggleConfig() {}
}
