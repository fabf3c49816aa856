// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.qddsx;

public class bct extends zgfkv {
    public final android.app.Application application;

    public bct(android.app.Application application) {
        this.application = application;
    }
}
