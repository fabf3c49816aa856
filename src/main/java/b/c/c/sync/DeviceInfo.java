/*
 * Builds a device key from manufacturer and model; for example, "Foo Inc." and "Bar-2 X" give
 * FOOINC_BAR2X.
 */
package b.c.c.sync;

import android.os.Build;

import java.util.Locale;

public class DeviceInfo {

    public static final String DEVICE_KEY = String.format("%s_%s", Build.MANUFACTURER.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ENGLISH), Build.MODEL.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ENGLISH));
}
