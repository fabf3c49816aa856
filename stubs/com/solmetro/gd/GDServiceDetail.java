// Stand-in for the container SDK: one service that a provider offers.
package com.solmetro.gd;

public class GDServiceDetail {
    public final String identifier;
    public final String version;
    public final GDServiceType serviceType;

    public GDServiceDetail(String identifier, String version, GDServiceType serviceType) {
        this.identifier = identifier;
        this.version = version;
        this.serviceType = serviceType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getVersion() {
        return version;
    }

    public GDServiceType getServiceType() {
        return serviceType;
    }
}
