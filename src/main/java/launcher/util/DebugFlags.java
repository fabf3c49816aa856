package launcher.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Method;

/**
 * While enabled, launcher logs show values in full. Loader turns it on for debuggable builds only.
 */
public final class DebugFlags {

    public static volatile boolean enabled;

    public static Method cachedMethod;

    private DebugFlags() {
    }

    public static final class Loader {
        public void execute(Context context) {
            enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }
}
