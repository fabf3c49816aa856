// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.himog;

public class zgfkv {
    public static final zgfkv INSTANCE = new zgfkv();

    public static zgfkv cgoof() {
        return INSTANCE;
    }

    public void eahy(android.app.Activity activity) {
    }

    public void xpnay() {
    }

    public boolean ggio() {
        return false;
    }

    public boolean bteul() {
        return false;
    }

    public void abiaa() {
    }
}
