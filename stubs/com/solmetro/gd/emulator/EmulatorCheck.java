// Stand-in for the container SDK.
package com.solmetro.gd.emulator;

public class EmulatorCheck {
    public static boolean isDetected() {
        return false;
    }
}
