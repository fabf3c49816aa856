// Stand-in for the container SDK: an entitlement version.
package com.solmetro.gd;

public class GDVersion {
    public final String version;

    public GDVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
