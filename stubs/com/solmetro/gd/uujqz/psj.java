// Stand-in for the container SDK (class name as written in the callers).
package com.solmetro.gd.uujqz;

public class psj {
    public static final psj INSTANCE = new psj();

    public static psj pmopa() {
        return INSTANCE;
    }

    public void eahy(android.app.Application application) {
    }

    public void eahy() {
    }
}
