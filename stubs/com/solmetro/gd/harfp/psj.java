// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.harfp;

public class psj {
    public static final psj INSTANCE = new psj();

    public static psj jcf() {
        return INSTANCE;
    }

    public void eahy() {
    }
}
