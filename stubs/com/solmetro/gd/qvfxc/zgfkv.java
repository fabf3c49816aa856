// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.qvfxc;

public class zgfkv {
    public static psj keyStore = new psj();

    public static psj eahy() {
        return keyStore;
    }

    public static void eahy(psj store) {
        keyStore = store;
    }
}
