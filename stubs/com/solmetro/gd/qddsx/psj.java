// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.qddsx;

public class psj {
    public static final psj INSTANCE = new psj();

    public static psj wtlq() {
        return INSTANCE;
    }

    /** Whether analytics collection is on (as uujqz.zgfkv.eahy()). */
    public boolean pmopa() {
        return true;
    }
}
