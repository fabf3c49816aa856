/*
 * Gathers device, environment and application statistics for the diagnostics framework, writing
 * each value into the caller's map under a slash-separated key such as "Device/Model" or
 * "AppStats/timeout". The framework selects a check by index through getTitle and execute, and
 * that index is the CheckType ordinal, so the enum order fixes which number runs which block. The
 * version tracker and migration preferences are fetched once in the constructor and are read only
 * by the application-data check. Missing sources, such as an absent battery intent or WebView
 * package, are recorded as default values like 0 or "N/A".
 */
package app.diagnostics;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.webkit.WebView;

import app.artifex.AppSettings;
import app.gcs2.AppConstants;
import app.gcs2.AppLog;
import app.gcs2.ServiceLocator;
import b.a.migration.MigrationPreferences;
import app.settings.swipe.SwipeSettingsData;
import app.theme.picker.ThemeManager;
import app.versions.VersionsTracker;

import com.garrobex.diagnostics.VersionInfo;
import com.solmetro.diagnostics.DiagsApi;
import com.solmetro.utils.Application;
import com.solmetro.utils.R;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DeviceInfoCollector extends DiagsApi.Collector {

    /**
     * Tag passed to AppLog when the task report callback cannot be found.
     */
    public static final String LOG_TAG = "k";

    /**
     * Looked up through ServiceLocator at construction; its getVersions list supplies the
     * provisioning and update dates in the application-data check.
     */
    public final VersionsTracker versionHistory;
    /**
     * Built on Application.secureContext rather than the constructor's context; it supplies the
     * container migration timestamp and the migration-completed flag.
     */
    public final MigrationPreferences prefs;

    /**
     * Equals the number of CheckType constants, currently three, so adding or removing a check
     * changes the collector version reported in COLLECTOR_INFO.
     */
    public static final int COLLECTOR_VERSION = CheckType.values().length;
    /**
     * Describes this collector to the framework: its simple class name as identifier, title and
     * description resources, the version above, and the APPSTATS and DEVICE sections its keys fall
     * under.
     */
    public static final DiagsApi.CollectorInfo COLLECTOR_INFO = new DiagsApi.CollectorInfo(
            DeviceInfoCollector.class.getSimpleName(), R.string.diags_device_details_collector_title, R.string.diags_device_details_collector_description,
            COLLECTOR_VERSION, new String[]{DiagsManager.Section.APPSTATS.toString(), DiagsManager.Section.DEVICE.toString()});

    public DeviceInfoCollector(Context context) {
        super(context);
        versionHistory = ServiceLocator.find(VersionsTracker.class);
        prefs = new MigrationPreferences(Application.secureContext);
    }

    @Override
    public DiagsApi.CollectorInfo getInfo() {
        return COLLECTOR_INFO;
    }

    @Override
    public String getTitle(int validationType) {
        // validationType is a CheckType ordinal, so 0 yields "Device Check", 1 "Environment Check"
        // and 2 "Application Data Check"; any other value throws ArrayIndexOutOfBoundsException.
        return CheckType.getDisplayName(CheckType.values()[validationType]);
    }



    /**
     * Constant order matters: each ordinal is the validationType the framework passes to getTitle
     * and execute.
     */
    public enum CheckType {

        DEVICE_DATA("Device Check"),
        ENV_DATA("Environment Check"),
        APPLICATION_DATA("Application Data Check");

        private final String mDisplayName;

        CheckType(String displayName) {
            mDisplayName = displayName;
        }

        public static String getDisplayName(CheckType type) {
            return type.mDisplayName;
        }
    }

    @Override
    public Outcome execute(int validationType, Map<String, Object> userData, long timeRemainingInMillis) {

        // Never reassigned below, so every check type returns Passed whatever it finds.
        Outcome result = Outcome.Passed;

        switch (CheckType.values()[validationType]) {
            case ENV_DATA: {
                Locale locale = Locale.getDefault();
                TimeZone timeZone = TimeZone.getDefault();
                // Stores the human-readable locale name next to its code, for example "English
                // (United States)/en_US".
                userData.put("Device/Locale", String.format("%s/%s", locale.getDisplayName(), locale.toString()));
                userData.put("Device/TimeZone", timeZone.getID());

                // Measures the file system that holds the app's external files directory; the byte
                // counts below describe storage, not RAM.
                StatFs statFs = new StatFs(Application.secureContext.getExternalFilesDir(null).getPath());
                long availableBlocks = statFs.getAvailableBlocksLong();
                long totalBlocks = statFs.getBlockCountLong();
                long blockSize = statFs.getBlockSizeLong();

                // Worked example: 1,000 available of 4,000 blocks at 4,096 bytes gives 4,096,000
                // bytes free, 16,384,000 total, and percentages of 25.00 and 75.00.
                long freeMemSize = availableBlocks * blockSize;
                long totalMemSize = blockSize * totalBlocks;
                double freeMemPercentage = availableBlocks * 100.0 / totalBlocks;
                double usedMemPercentage = ((totalBlocks - availableBlocks) * 100.0) / totalBlocks;

                userData.put("Device/StorageFree", freeMemSize);
                userData.put("Device/StorageTotal", totalMemSize);
                // Locale.US keeps a dot as the decimal separator whatever the device locale, so
                // the string reads "25.00" rather than "25,00".
                userData.put("Device/StorageFreePct", String.format(Locale.US, "%.2f", freeMemPercentage));
                userData.put("Device/StorageUsedPct", String.format(Locale.US, "%.2f", usedMemPercentage));

                // Get device battery level
                Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                // A null receiver only reads the last sticky ACTION_BATTERY_CHANGED broadcast
                // without registering anything; if none exists both values stay 0, and a missing
                // extra yields -1.
                int batteryLevel = 0, chargingStatus = 0;
                if (batteryStatus != null) {
                    batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    chargingStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                }

                // Only USB and AC plug states count as charging; any other value, including 0 and
                // -1, takes the unplugged branch.
                boolean isCharging = chargingStatus == BatteryManager.BATTERY_PLUGGED_USB
                        || chargingStatus == BatteryManager.BATTERY_PLUGGED_AC;

                String batteryState;
                if (isCharging) {
                    // The fully charged wording needs a raw EXTRA_LEVEL of exactly 100; 99 while
                    // plugged in still reads as charging.
                    batteryState = batteryLevel == 100? "plugged in, fully charged" : "plugged in, charging";
                } else {
                    batteryState = "running on battery (unplugged)";
                }

                // Cast so the level is stored as a Long, matching the storage sizes.
                userData.put("Device/BatteryLevel", (long) batteryLevel);
                userData.put("Device/BatteryState", batteryState);

            }
                break;
            case DEVICE_DATA: {
                // Copies static build properties; the BuildId key receives Build.DISPLAY.
                userData.put("Device/AppVersion", Application.getVersionName(context));
                userData.put("Device/OsVersion", Build.VERSION.RELEASE);
                userData.put("Device/BuildBoard", Build.BOARD);
                userData.put("Device/BuildBootloader", Build.BOOTLOADER);
                userData.put("Device/BuildBrand", Build.BRAND);
                userData.put("Device/BuildId", Build.DISPLAY);
                userData.put("Device/BuildFingerprint", Build.FINGERPRINT);
                userData.put("Device/Manufacturer", Build.MANUFACTURER);
                userData.put("Device/Model", Build.MODEL);


                // See if fingerprint capabilities are available
                boolean fingerprintSupported = false;
                String statusMessage;
                Context appContext = context.getApplicationContext();
                final int PERMISSION_FINGERPRINT = androidx.core.content.ContextCompat.checkSelfPermission(appContext, Manifest.permission.USE_FINGERPRINT);
                boolean hasPermission = PERMISSION_FINGERPRINT != PackageManager.PERMISSION_GRANTED;
                // This branch runs when USE_FINGERPRINT is not granted, and the sensor is then not
                // queried at all.
                if (hasPermission) {
                    statusMessage = "App does not have user's permission to access fingerprint data";
                } else {
                    FingerprintManager fingerprintManager = (FingerprintManager) appContext.getSystemService(Context.FINGERPRINT_SERVICE);
                    // A null FingerprintManager is handled the same way as missing sensor
                    // hardware.
                    if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                        if (!fingerprintManager.hasEnrolledFingerprints()) {
                            // This happens when no fingerprints are registered.
                            statusMessage = "Device has no enrolled fingerprints";
                        } else {
                            statusMessage = "Supported";
                        }
                        // Available becomes true whenever sensor hardware is detected, even with
                        // no enrolled fingerprints; the status text tells those cases apart.
                        fingerprintSupported = true;
                    } else {
                        statusMessage = "Device doesn't have fingerprint sensor";
                    }
                }

                userData.put("Device/Fingerprint/Android/Available", fingerprintSupported);
                userData.put("Device/Fingerprint/Android/Status", statusMessage);


                // Static platform lookup of the active WebView provider; it can return null, in
                // which case both values stay "N/A".
                PackageInfo webViewPackageInfo = WebView.getCurrentWebViewPackage();
                String webViewPackageVersion = "N/A";
                String webViewPackageName = "N/A";
                if (webViewPackageInfo != null) {
                    webViewPackageVersion = webViewPackageInfo.versionName;
                    webViewPackageName = webViewPackageInfo.packageName;
                }

                userData.put("Device/WebViewVersion", webViewPackageVersion);
                userData.put("Device/WebViewPackage", webViewPackageName);
            }
                break;
            case APPLICATION_DATA: {
                List<VersionInfo> allVersions = versionHistory.getVersions();
                if (!allVersions.isEmpty()) {
                    // Treats the first list entry as the provisioning date and the last as the
                    // most recent update; with a single entry both dates are the same.
                    userData.put("AppStats/containerProvisionDate", new Date(allVersions.get(0).getVersionTimestamp()));
                    userData.put("AppStats/appUpdateDate", new Date(allVersions.get(allVersions.size() - 1).getVersionTimestamp()));
                    final long now = System.currentTimeMillis();
                    // Uptime in milliseconds since Application.startTimeMillis, written only when
                    // the version list is non-empty.
                    userData.put("AppStats/appUpTime", now - Application.startTimeMillis);
                }
                // A stored value of 0, also the default when the key is absent, means no migration
                // timestamp; only positive values are written, as a raw long rather than a Date.
                long containerMigrationDate = prefs.getPreferences().getLong("ContainerMigrationCompletedTimestamp", 0L);
                if (containerMigrationDate > 0) {
                    userData.put("AppStats/containerMigrationDate", containerMigrationDate);
                }
                userData.put("AppStats/followMeMigrationRequired", prefs.isMigrationCompleted());

                // The provider is optional; refresh is called before getFolders, and only the
                // TASKS and NOTES app types get a folder key.
                FolderProvider folderProvider = ServiceLocator.find(FolderProvider.class);
                if (folderProvider != null) {
                    folderProvider.refresh();
                    if (AppConstants.appType == AppConstants.AppType.TASKS) {
                        userData.put("AppStats/tasksFolders", folderProvider.getFolders());
                    } else if (AppConstants.appType == AppConstants.AppType.NOTES) {
                        userData.put("AppStats/notesFolders", folderProvider.getFolders());
                    }
                }

                //service sync line
                boolean syncLine = AppSettings.getBooleanSetting("sync_settings_persistent_sync");
                //timeout line
                String timeout = AppSettings.getStringSetting("sync_settings_timeout");
                // Both settings are copied as read, with no validation of the timeout string.
                userData.put("AppStats/backgroundService", syncLine);
                userData.put("AppStats/timeout", timeout);

                // Swipe, alert and ringtone settings are reported for the TASKS app type only.
                if (AppConstants.appType == AppConstants.AppType.TASKS) {
                    final int leftActionId = SwipeSettingsData.getLeftAction();
                    final int rightActionId = SwipeSettingsData.getRightAction();
                    boolean isAllOff = AppSettings.getBooleanSetting("all_off_switch_preference");
                    boolean vibrateOn = AppSettings.getBooleanSetting("vibrate_switch_preference");
                    String ringtone = AppSettings.getStringSetting("alerts_ringtone_preferences");
                    boolean pulseLightOn = AppSettings.getBooleanSetting("pulse_light_switch_preference");
                    userData.put("AppStats/swipeLeft", SwipeSettingsData.actionNameFromId(leftActionId));
                    userData.put("AppStats/swipeRight", SwipeSettingsData.actionNameFromId(rightActionId));
                    userData.put("AppStats/alertsEnabled", isAllOff);
                    userData.put("AppStats/alertsVibrate", vibrateOn);
                    userData.put("AppStats/pulseLight", pulseLightOn);
                    // A blank ringtone setting writes no key; otherwise only the last path segment
                    // is kept, so "/sounds/chime.ogg" is reported as "chime.ogg".
                    if (!org.apache.commons.lang3.StringUtils.isBlank(ringtone)) {
                        Uri ringtoneUri = Uri.parse(ringtone);
                        String ringtoneFileName = ringtoneUri.getLastPathSegment();
                        if (ringtoneFileName != null) {
                            userData.put("AppStats/ringtoneUri", ringtoneFileName);
                        } else {
                            // Reached when the parsed URI has no path segments.
                            userData.put("AppStats/ringtoneUri", "unknown ringtone");
                        }
                    }
                }

                if (AppConstants.appType == AppConstants.AppType.TASKS) {
                    // The optional callback's deliver receives the same map and the "AppStats/"
                    // prefix; when it is absent for a TASKS build the gap is logged at info level
                    // and collection continues.
                    DiagnosticsReportCallback diagnosticsReportCallback = ServiceLocator.find(DiagnosticsReportCallback.class);
                    if (diagnosticsReportCallback != null) {
                        diagnosticsReportCallback.deliver(userData, "AppStats/");
                    } else {
                        AppLog.logInfoFormat(this, LOG_TAG,
                                "%s is missing for %s app", DiagnosticsReportCallback.class.getSimpleName(), AppConstants.AppType.TASKS);
                    }
                }

                // Records the theme enum constant's name and whether the CAMERA permission is
                // currently granted.
                userData.put("AppStats/app_theme", new ThemeManager().getTheme(context).name());
                userData.put("AppStats/camera_access", androidx.core.content.ContextCompat.checkSelfPermission(Application.secureContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);

            }
            break;
        }

        return result;
    }
}
