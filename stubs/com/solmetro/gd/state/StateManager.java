// Stand-in for the container SDK.
package com.solmetro.gd.state;

public class StateManager {
    public static final StateManager INSTANCE = new StateManager();

    public static StateManager getInstance() {
        return INSTANCE;
    }

    public int getStatus() {
        return 0;
    }

    public boolean isEnabled() {
        return false;
    }
}
