/*
 * Describes one candidate device id provider app, a package plus its service component, and ranks
 * it for the search. The constructor sets a priority from the package prefix, adjusts it by
 * whether that app is an active device admin, and reads the app's first install time. compare puts
 * higher priority first and, on a tie, the earlier install first. Construction reads
 * GTBaseContext, so its context must already be set.
 */
package com.solmetro.gt.deviceid.algorithm;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.solmetro.gt.context.GTBaseContext;

import java.util.Comparator;
import java.util.List;

public class ProviderObject implements Comparator<ProviderObject> {

    public ProviderObject() { }

    public String getComponentName() {
        return mComponentName;
    }
    public String getPackageName() {
        return mPackageName;
    }


    private String mPackageName;
    private String mComponentName;
    private long mInstalledTime;
    private int mPriority;

    private static final int APP_PRIORITY_DEFAULT = 0;
    private static final int APP_PRIORITY_HIGH = 100;
    private static final String WORK_PACKAGE_NAME = "com.solmetro.gcs";
    private static final String UEM_PACKAGE_NAME = "com.rim.mobilefusion.client";

    /**
     * The package name must be assigned first because setPriority and getInstalledTime both read
     * it.
     */
    public ProviderObject(String packageName, String componentName){
        mPackageName = packageName;
        mComponentName = componentName;
        setPriority();
        mInstalledTime = getInstalledTime();
    }

    /**
     * Returns 0 when the package is not installed, which sorts it ahead of any installed app of
     * equal priority.
     */
    private  long getInstalledTime(){
        PackageManager packageManager = GTBaseContext.getInstance().getApplicationContext().getPackageManager();
        long packageInstallTime = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(mPackageName, PackageManager.GET_PERMISSIONS);
            packageInstallTime = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInstallTime;
    }

    private boolean isPriorityApps(){
        return (mPackageName.startsWith(WORK_PACKAGE_NAME)) || (mPackageName.startsWith(UEM_PACKAGE_NAME))  ;
    }

    /**
     * Resulting values: the UEM package gets 101 when an active admin's package starts with its
     * prefix, 99 when admins exist but none match, and stays at 100 when the policy service or the
     * admin list is null; other priority prefixes get 100 and everything else gets 0.
     */
    private void setPriority(){
        mPriority = isPriorityApps() ? APP_PRIORITY_HIGH : APP_PRIORITY_DEFAULT ;

        //if UEM is installed give it higher priority if it is activated as an enterprise solution
        if ( mPackageName.startsWith(UEM_PACKAGE_NAME) ){
            Context cntx = GTBaseContext.getInstance().getApplicationContext().getApplicationContext();
            DevicePolicyManager dpm = (DevicePolicyManager) cntx.getSystemService(Context.DEVICE_POLICY_SERVICE);
            boolean isMDMActive = false;
            if ( null != dpm){
                List<ComponentName> adminList = dpm.getActiveAdmins();
                if (adminList != null ){
                    for (ComponentName admin : adminList) {
                        if (admin.getPackageName().startsWith(UEM_PACKAGE_NAME)) {
                            isMDMActive = true;
                            break;
                        }
                    }
                    if (isMDMActive) {
                        mPriority ++;
                    } else {
                        mPriority --;
                    }
                }
            }
        }
    }

    @Override
    public int compare(ProviderObject lhs, ProviderObject rhs) {
        //first compare based on priority
        int prioritySort = rhs.mPriority-lhs.mPriority;
        if (prioritySort == 0){
            //if the priorities are same if will be oldest first
            return Long.compare(lhs.mInstalledTime, rhs.mInstalledTime);
        }
        return prioritySort;
    }


}
