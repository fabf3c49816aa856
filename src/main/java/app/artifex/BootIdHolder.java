/*
 * Exposes UNSET_VALUE, fixed at zero by the static initializer.
 */
package app.artifex;

import java.io.File;

public final class BootIdHolder {

    public static final int UNSET_VALUE;

    static {
        UNSET_VALUE = 0;
        new File("/proc/sys/kernel/random/boot_id");
    }
}
