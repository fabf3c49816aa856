/*
 * Plain holder for data collection settings: a master switch, an upload interval, a channel and
 * size caps, then one group per sensor with an enabled flag, a poll start and a poll interval.
 * Every field starts at false or zero, and the class does no validation, so readers see those
 * defaults until a caller assigns values.
 */
package app.policy.config;

public class DataCollectionConfig
{
	public boolean 	mDataCollectionEnabled = false;
	public int 		mUploadInterval = 0;
	public int 		mUploadChannel = 0;
	/**
	 * The size caps are longs while the intervals and the channel are ints, so these caps can hold
	 * values beyond the int range.
	 */
	public long 	mUploadMaxSize = 0;
	public long 	mUploadCellularMaxSize = 0;
	public long 	mUploadMaxStorageSize = 0;
	
	// Identity
	public boolean mAnalyticsIdentityEnabled = false;
	public int mAnalyticsIdentityPollStart = 0;
	public int mAnalyticsIdentityPollInterval = 0;
	
	// Battery
	public boolean mBatterySensorEnabled = false;
	public int mBatterySensorPollStart = 0;
	public int mBatterySensorPollInterval = 0;
	
	// Threads
	public boolean mThreadsSensorEnabled = false;
	public int mThreadsSensorPollStart = 0;
	public int mThreadsSensorPollInterval = 0;
	
	// Apps
	public boolean mAppsSensorEnabled = false;
	public int mAppsSensorPollStart = 0;
	public int mAppsSensorPollInterval = 0;
	
	// Files
	public boolean mFilesSensorEnabled = false;
	public int mFilesSensorPollStart = 0;
	public int mFilesSensorPollInterval = 0;
	
	// Properties
	public boolean mPropertiesSensorEnabled = false;
	public int mPropertiesSensorPollStart = 0;
	public int mPropertiesSensorPollInterval = 0;
	
	// Libraries
	public boolean mLibrariesSensorEnabled = false;
	public int mLibrariesSensorPollStart = 0;
	public int mLibrariesSensorPollInterval = 0;
	
	// Networking
	public boolean mNetworkingSensorEnabled = false;
	public int mNetworkingSensorPollStart = 0;
	public int mNetworkingSensorPollInterval = 0;
	
	// Certificate
	public boolean mCertificateSensorEnabled = false;
	public int mCertificateSensorPollStart = 0;
	public int mCertificateSensorPollInterval = 0;
	
	// Device Security
	public boolean mDeviceSecuritySensorEnabled = false;
	public int mDeviceSecuritySensorPollStart = 0;
	public int mDeviceSecuritySensorPollInterval = 0;

	public DataCollectionConfig() {}
}
