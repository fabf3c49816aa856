// Stand-in for the container SDK.
package com.solmetro.gd.emulator;

import android.content.Context;

public class EmulatorContextCheck {
    public final Context context;

    public EmulatorContextCheck(Context context) {
        this.context = context;
    }

    public boolean isDetected() {
        return false;
    }
}
