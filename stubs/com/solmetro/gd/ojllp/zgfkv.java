// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.ojllp;

public class zgfkv {
    public static final zgfkv INSTANCE = new zgfkv();

    public static zgfkv ugpnv() {
        return INSTANCE;
    }

    public boolean tdoao() {
        return false;
    }

    public boolean pmopa() {
        return false;
    }
}
