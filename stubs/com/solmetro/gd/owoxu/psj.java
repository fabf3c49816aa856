// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.owoxu;

public class psj {
    public static void eahy(String host, int port) {
    }
}
