// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.qvfxc;

public class psj {
    public boolean eahy() {
        return false;
    }

    public void jcf() {
    }
}
