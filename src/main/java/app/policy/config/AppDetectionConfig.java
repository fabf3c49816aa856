/*
 * Plain holder for app detection options; every flag is false, the action code is 0 and each
 * string list is empty until the fields are assigned.
 */
package app.policy.config;

import java.util.ArrayList;

public class AppDetectionConfig
{
	public boolean mEnabled = false;
	public int mAction = 0;
	
	public ArrayList<String> mWhiteList = new ArrayList<String>();
	public ArrayList<String> mBlackList = new ArrayList<String>();
	public ArrayList<String> mEnabledApps = new ArrayList<String>();
	
	// BBInfra
	public ArrayList<String> mBBInfraWhitelistUrls = new ArrayList<String>();

    /**
     * Paired on-device and off-device switches, each with its own action override flag.
     */
    public boolean mOffdeviceActionOverride = false;
    public boolean mOffdeviceDetection = false;
    public boolean mOndeviceActionOverride = false;
    public boolean mOndeviceDetection = false;
    
    public boolean mRemoteDetectionHash = false;
    public boolean mRemoteDetectionPlain = false;

	
	public AppDetectionConfig() {}
}
