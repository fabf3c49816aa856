// Stand-in for the container SDK.
package com.solmetro.gd.ndkproxy.ui.event;

/** The app lock screen's update: which app, its version, where to get it and why it failed. */
public class BBDAppLockUpdateEvent {
    public String name;
    public String bundleId;
    public String version;
    public String downloadLocation;
    public int failureReason;

    public void setName(String name) {
        this.name = name;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDownloadLocation(String downloadLocation) {
        this.downloadLocation = downloadLocation;
    }

    public void setFailureReason(int failureReason) {
        this.failureReason = failureReason;
    }
}
