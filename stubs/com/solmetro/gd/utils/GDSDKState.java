// Stand-in for the container SDK.
package com.solmetro.gd.utils;

public class GDSDKState {
    public static final GDSDKState INSTANCE = new GDSDKState();

    public static GDSDKState getInstance() {
        return INSTANCE;
    }

    public boolean isWiped() {
        return false;
    }
}
