/*
 * Gathers device and environment facts: the app data directory, thread names, installed package
 * names, the developer settings flag, test-harness and emulator signals, and values read from
 * StateManager and other singletons. Every private method starts by calling
 * StateManager.getInstance(), and most discard the result. getPreference sends a key to GTUtils
 * test data when a test context exists and to the native dO otherwise.
 */
package com.garrobex.dynamics.ndkproxy.utils;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.solmetro.gd.content.ItemContent;
import com.solmetro.gd.content.MatrixContent;
import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gd.state.StateManager;
import com.solmetro.gt.context.GTBaseContext;
import com.solmetro.gt.ndkproxy.util.GTUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UserPreferences {
    private void disableUserAccount() {
        StateManager.getInstance();
        // Ends the whole process with status 0, so nothing after this line runs.
        System.exit(0);
    }

    private String getGalleryViewMatrixItemContent(String s, String s2) {
        StateManager.getInstance();
        return MatrixContent.getInstance().getContent(s, s2);
    }

    private String getListItemContents() {
        StateManager.getInstance();
        // Returns the path of the application's private data directory taken from
        // ApplicationInfo.dataDir.
        return GTBaseContext.getInstance().getApplicationContext().getApplicationInfo().dataDir;
    }

    private String getListViewFirstItem(String s) {
        StateManager.getInstance();
        return ItemContent.getInstance().getContent(s);
    }

    // Collects the thread names of this process from the /proc task stat files and from the Java runtime
    private String[] getListViewLastItem() {
        StateManager.getInstance();
        ArrayList<String> arrayList = new ArrayList<String>();
        // Each thread of this process has a subdirectory under /proc/<pid>/task, named by its
        // thread id, that holds a stat file.
        String procDirPath = "/proc" + File.separator + android.os.Process.myPid() + "/task";
        File[] taskDirs = new File(procDirPath).listFiles();
        for (File taskDir : taskDirs) {
            File taskDirFile = new File(procDirPath + File.separator + taskDir.getName());
            File[] taskFiles = taskDirFile.listFiles();
            if (taskFiles == null) continue;
            for (File taskFile : taskFiles) {
                // Only a readable regular file named stat is parsed; every other entry is ignored.
                if (taskFile.canRead() && taskFile.isFile() && taskFile.getName().equals("stat")) {
                    BufferedReader bufferedReader = null;
                    String statContent;
                    try {
                        String line;
                        bufferedReader = new BufferedReader(new FileReader(taskFile));
                        StringBuilder stringBuilder = new StringBuilder();
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line + "\n");
                        }
                        statContent = stringBuilder.toString();
                    } catch (IOException | RuntimeException exception) {
                        // A read failure leaves the content empty, and the length check below then
                        // skips this task.
                        statContent = "";
                    }
                    // The reader is closed after the try, whether reading succeeded or not; a
                    // failure to close is only logged.
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException iOException) {
                            GDLog.DBGPRINTF(0x10, "devicesecurity.DeviceSecurity", "" + iOException.getStackTrace());
                        }
                    }
                    if (statContent.length() <= 0) continue;
                    // A stat line has the form id (name) state ..., so the name sits in field 1
                    // unless it contains spaces.
                    String[] fields = statContent.split(" ");
                    if (fields.length <= 1) continue;
                    // The thread name is enclosed in parentheses and may contain spaces
                    int nameEnd = -1;
                    // Records the last field with a ) after its first character. Example: "123 (my
                    // thread) S 1" splits into [123, (my, thread), S, 1], and "thread)" gives
                    // nameEnd 2.
                    for (int j = 0; j < fields.length; ++j) {
                        if (fields[j].indexOf(")") <= 0) continue;
                        nameEnd = j;
                    }
                    // Joins fields 1 to nameEnd with spaces and shifts the later fields left.
                    // Example: nameEnd 2 on 5 fields gives 5+1-2 = 4 entries, [123, (my thread),
                    // S, 1].
                    if (nameEnd != 1) {
                        String[] mergedFields = new String[fields.length + 1 - nameEnd];
                        mergedFields[0] = fields[0];
                        mergedFields[1] = fields[1];
                        for (int j = 2; j <= nameEnd; ++j) {
                            mergedFields[1] = mergedFields[1] + " " + fields[j];
                        }
                        for (int j = 2; j < mergedFields.length; ++j) {
                            mergedFields[j] = fields[j + nameEnd - 1];
                        }
                        fields = mergedFields;
                    }
                    if (fields.length <= 1) continue;
                    // The name is kept with its parentheses, such as (my thread); trim strips
                    // surrounding whitespace such as a trailing newline.
                    arrayList.add(fields[1].trim());
                } else if (taskFile.canRead()) {
                    taskFile.isDirectory();
                }
            }
        }
        // Java thread names are appended after the /proc names, so a thread can appear twice, once
        // in parentheses and once bare.
        for (Thread entry : Thread.getAllStackTraces().keySet()) {
            arrayList.add(entry.getName());
        }
        return arrayList.toArray(new String[0]);
    }

    // Lists the package names of all installed applications
    private String[] getListViewVisibleItems() {
        StateManager.getInstance();
        PackageManager packageManager = GTBaseContext.getInstance().getApplicationContext().getPackageManager();
        // Flag 0 requests basic info. On Android 11 and later, package visibility rules limit this
        // list unless the app declares broader access.
        List<ApplicationInfo> list = packageManager.getInstalledApplications(0);
        ArrayList<String> arrayList = new ArrayList<>();
        for (ApplicationInfo info : list) {
            arrayList.add(info.packageName);
        }
        return arrayList.toArray(new String[0]);
    }

    private boolean isScrollingEnabled() {
        StateManager.getInstance();
        return com.solmetro.gd.scroll.ScrollState.getInstance().isEnabled();
    }

    /**
     * getPreference calls this native method for every key when no test context exists.
     */
    public static native String dO(String n);
    private boolean isStateSaved() {
        return StateManager.getInstance().isEnabled();
    }

    private boolean isSwipeEnabled(double d, double d1) {
        StateManager.getInstance();
        // True only when PointCheck returns exactly 1 for the two values; any other result gives
        // false.
        return com.solmetro.gd.content.PointCheck.getInstance().check(d, d1) == 1;
    }

    // Reports whether the app runs in a test harness or on an emulator
    private boolean isSwipingEnabled() {
        StateManager.getInstance();
        com.solmetro.gd.emulator.EmulatorContextCheck emulatorContextCheck = new com.solmetro.gd.emulator.EmulatorContextCheck(GTBaseContext.getInstance().getApplicationContext());
        boolean isUsrMnk = ActivityManager.isUserAMonkey();
        // isRunningInTestHarness is used before Android 10 (Q), and isRunningInUserTestHarness
        // from Q on.
        boolean inTestEnvironment = isUsrMnk ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q? ActivityManager.isRunningInTestHarness(): ActivityManager.isRunningInUserTestHarness());

        if (inTestEnvironment) {
            return true;
        }

        // The checks stop at the first hit: board, device and manufacturer patterns, then file
        // probes, then the two detector objects. String.matches needs a full match, so this
        // pattern accepts any board containing goldfish.
        String[] boardName = new String[]{"(.*)goldfish(.*)"};

        boolean emulatorFound = false;

        for (String k : boardName) {
            if (!Build.BOARD.matches(k)) continue;
            emulatorFound = true;
            break;
        }
        if (!emulatorFound) {
            // Because the match must be complete, generic_x86 and generic_x86_64 match but
            // generic_arm64 does not.
            String[] deviceNameRegEx = new String[]{"generic_x86(_64)?", "vbox(.*)"};
            for (String k : deviceNameRegEx) {
                if (!Build.DEVICE.matches(k)) continue;
                emulatorFound = true;
                break;
            }
            if (!emulatorFound) {
                // The manufacturer must equal Genymotion exactly, while VMware may appear anywhere
                // in it.
                String[] manuNameRegex = new String[]{"(.*)VMware(.*)", "Genymotion"};
                for (String k : manuNameRegex) {
                    if (!Build.MANUFACTURER.matches(k)) continue;
                    emulatorFound = true;
                    break;
                }
                if (!emulatorFound) {
                    String[] gymotionFiles = new String[]{"/data/misc/profiles/ref/com.genymotion.superuser", "/system/bin/genybaseband", "/dev/vboxguest", "/dev/vboxuser", "/sys/class/misc/vboxguest", "/system/lib/vboxguest.ko", "/sys/module/vboxguest", "/system/lib/vboxsf.ko", "/sys/class/misc/vboxuser", "/data/data/com.genymotion.genyd", "/data/misc/profiles/ref/com.genymotion.tasklocker", "/data/misc/profiles/ref/com.google.android.launcher.layouts.genymotion", "/system/etc/init/genybaseband.rc", "/system/etc/init.genymotion.sh", "/data/misc/profiles/ref/com.genymotion.systempatcher", "/system/bin/mount.vboxsf", "/sys/module/vboxsf", "/dev/com.genymotion.superuser.daemon", "/sys/devices/virtual/misc/vboxguest", "/sys/devices/virtual/misc/vboxuser", "/system/genymotion", "/sys/bus/pci/drivers/vboxguest", "/dev/qemu_pipe", "/dev/goldfish_sync", "/dev/goldfish_pipe", "/dev/bstgyro", "/dev/bstacce", "/dev/bstorie", "/dev/bstmegn", "/dev/socket/bstfolderd", "/dev/bstpgaipc", "/mnt/shell/emulated/0/Android/data/com.bignox.appcenter"};

                    boolean fileExists;
                    for (String str : gymotionFiles) {
                        // exists also returns false for a path the app is not allowed to access,
                        // so such a path counts as absent.
                        fileExists = (new File(str)).exists();
                        if (!fileExists) continue;
                        emulatorFound = true;
                        break;
                    }

                    // Returns false only when every check misses, including EmulatorCheck and the
                    // EmulatorContextCheck built above; any hit falls through to true.
                    if (!emulatorFound && !com.solmetro.gd.emulator.EmulatorCheck.isDetected() && !emulatorContextCheck.isDetected()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private int isUserActive() {
        return StateManager.getInstance().getStatus();
    }

    private boolean isUserEnrolled() {
        StateManager.getInstance();
        // Reads development_settings_enabled; a missing value defaults to 0, which gives false.
        return Settings.Secure.getInt(GTBaseContext.getInstance().getApplicationContext().getContentResolver(), "development_settings_enabled", 0) != 0;
    }

    public static String getPreference(String n) {
        // In a test context the native lookup is bypassed, and the value comes from
        // GTUtils.getTestDataFor.
        if (GTUtils.hasTestContext()) {
            return GTUtils.getTestDataFor(n);
        }
        return UserPreferences.dO(n);
    }

    /**
     * Unlike the static dO, this native method is bound to an instance and needs a UserPreferences
     * object to call.
     */
    public native boolean nI();
}
