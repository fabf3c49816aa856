// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.dzzal;

public class rodxq {
    public static class psj {
        public static String pmopa;
    }

    public static void eahy(String host, int port) {
        psj.pmopa = host + ":" + port;
    }
}
