// Stand-in for the container SDK.
package com.solmetro.gd.scroll;

public class ScrollState {
    public static final ScrollState INSTANCE = new ScrollState();

    public static ScrollState getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }
}
