// Stand-in for the container SDK: an application server from the configuration.
package com.solmetro.gd;

public class GDAppServer {
    public String server;
    public Integer port;
    public int priority;

    public GDAppServer(String server, Integer port, int priority) {
        this.server = server;
        this.port = port;
        this.priority = priority;
    }
}
