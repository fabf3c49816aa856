// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.tkpkr;

public class psj {
    public static final psj INSTANCE = new psj();

    public static psj pvn() {
        return INSTANCE;
    }

    public boolean wtlq() {
        return false;
    }

    public boolean eahy(String request) {
        return false;
    }

    public void eahy(boolean enabled) {
    }

    public void eahy() {
    }

    public void eahy(String host, int port) {
    }

    public void wtwp() {
    }
}
