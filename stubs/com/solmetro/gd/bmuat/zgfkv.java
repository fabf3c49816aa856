// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.bmuat;

public class zgfkv {
    public boolean pvn() {
        return false;
    }
}
