/*
 * Plain holder for APK scan options: an on switch, system app scanning, and white and black list
 * priority flags, plus four untyped app and certificate lists, all off or empty.
 */
package app.policy.config;

import java.util.ArrayList;

public class ApkScanConfig
{
	public boolean mEnabled = false;

	public boolean mSystemAppsScanEnabled = false;
	public boolean mApkWhiteListPriority = false;
	public boolean mApkBlackListPriority = false;
	
	public ArrayList mAppsWhiteList = new ArrayList();
	public ArrayList mCertWhiteList = new ArrayList();
	public ArrayList mAppsBlackList = new ArrayList();
	public ArrayList mCertBlackList = new ArrayList();
	
	
	public ApkScanConfig() {}
}
