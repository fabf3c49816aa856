// Stand-in for the container SDK: an app or server that offers services.
package com.solmetro.gd;

import java.util.Vector;

public class GDServiceProvider {
    public String identifier;
    public String name;
    public String address;
    public String version;
    public final Vector<GDServiceDetail> services = new Vector<>();
    public final Vector<GDAppServer> serverCluster = new Vector<>();

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getVersion() {
        return version;
    }

    public Vector<GDServiceDetail> getServices() {
        return services;
    }

    public Vector<GDAppServer> getServerCluster() {
        return serverCluster;
    }
}
