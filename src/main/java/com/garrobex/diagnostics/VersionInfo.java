/*
 * Holds an application version string and its timestamp, with Gson names version and
 * version_timestamp for JSON mapping.
 */
package com.garrobex.diagnostics;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    @SerializedName("version")
    public final String mVersion;

    @SerializedName("version_timestamp")
    public final long mVersionTimestamp;


    public VersionInfo(String version, long versionTimestamp) {
        mVersion = version;
        mVersionTimestamp = versionTimestamp;
    }

    public String getVersion() {
        return mVersion;
    }

    public long getVersionTimestamp() {
        return mVersionTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VersionInfo that = (VersionInfo) o;

        // Equality considers only the version string, so two instances that differ only in
        // timestamp are equal, and two null versions are equal.
        return mVersion != null ? mVersion.equals(that.mVersion) : that.mVersion == null;
    }

    @Override
    public int hashCode() {
        // A null version hashes to 0, which keeps the hash consistent with equals.
        return mVersion != null ? mVersion.hashCode() : 0;
    }
}
