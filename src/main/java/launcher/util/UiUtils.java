/*
 * Small UI helpers. One maps the display density to a named bucket, and one shows a short toast
 * from a string resource. Others read device traits: a tablet flag from a boolean resource,
 * portrait orientation from the configuration, and ChromeOS from the PC system feature.
 */
package launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.solmetro.launcher.R;

import java.util.regex.Pattern;

public class UiUtils {
    /**
     * Matches file names ending in "_<letters>dpi.png"; group 1 captures e.g. "xhdpi" from
     * "icon_xhdpi.png".
     */
    public static Pattern dpiFilePattern = Pattern.compile(".*_(\\p{Alpha}+dpi)\\.png");
    public enum DensityBucket {
        LDPI, MDPI, HDPI, XHDPI, XXHDPI, XXXHDPI, UNKNOWN;
    }

    public static DensityBucket getDensityBucket(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Only the six exact constants are mapped, so densities such as 420 or DENSITY_TV fall to
        // UNKNOWN.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return DensityBucket.LDPI;
            case DisplayMetrics.DENSITY_MEDIUM:
                return DensityBucket.MDPI;
            case DisplayMetrics.DENSITY_HIGH:
                return DensityBucket.HDPI;
            case DisplayMetrics.DENSITY_XHIGH:
                return DensityBucket.XHDPI;
            case DisplayMetrics.DENSITY_XXHIGH:
                return DensityBucket.XXHDPI;
            case DisplayMetrics.DENSITY_XXXHIGH:
                return DensityBucket.XXXHDPI;
            default:
                return DensityBucket.UNKNOWN;
        }
    }

    public static void showToast(Activity activity, int stringResId) {
        String message = activity.getResources().getString(stringResId);
        Toast.makeText(activity, message , Toast.LENGTH_SHORT).show();
    }

    public static boolean isTablet(Context context) {
    	// The flag comes from resources, so it follows whatever qualifiers define R.bool.isTablet.
    	return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isChromeOs(Context context) {
        boolean isChromeOs = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PC);
        // The first argument fills the object slot, so the record shows the class as "String" and
        // uses "UiUtils" as the tag, e.g. "LAUNCHER_LIB:String:<thread>:UiUtils: ChromeOS=true".
        LauncherLog.logInfoTagged("LAUNCHER_LIB", "UiUtils", "ChromeOS=" + isChromeOs);
        return isChromeOs;
    }

}
