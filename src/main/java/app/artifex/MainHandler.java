/*
 * Holds a single shared Handler bound to the main looper; work posted to it runs on the main
 * thread.
 */
package app.artifex;

import android.os.Handler;
import android.os.Looper;

public final class MainHandler {
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
