/*
 * A WebView subclass that runs a cleanup on every construction. It wipes the cache, history and
 * cookies, turns off caching and form-data saving, and limits the text-selection menu items
 * according to the copy-paste policy. On the first construction in the process it also deletes the
 * WebView's Cookies and Web Data databases along with their journal files. All of this is skipped
 * above API level 29. It also turns off personalized keyboard learning when the app config asks
 * for restricted keyboard mode, and wraps action-mode callbacks and the modes returned.
 */
package com.solmetro.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.gcs2.AppLog;
import app.gcs2.CookieClearCallback;
import app.actionmode.ActionModeCallback2Wrapper;
import app.actionmode.ActionModeCallbackWrapper;
import app.actionmode.ActionModeWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GCSWebView extends WebView {

    private static final String TAG = "GCSWebView";

    /**
     * Process-wide. compareAndSet lets only the first instance to arrive delete the databases,
     * even when several are built at the same time.
     */
    public static final AtomicBoolean dbsCleared = new AtomicBoolean(false);

    public GCSWebView(final Context context) {
        super(context);
        configureSecureSettings();
    }

    public GCSWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        configureSecureSettings();
    }

    public GCSWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureSecureSettings();
    }

    /**
     * Share and web search are always disabled. Process-text is disabled as well when the
     * copy-paste policy is TRUE, and a null policy counts as off.
     */
    private int getActionsToDisable() {
        Boolean copyPaste = Application.isCopyPasteOn();
        return copyPaste != null && copyPaste ? (WebSettings.MENU_ITEM_SHARE
                | WebSettings.MENU_ITEM_WEB_SEARCH
                | WebSettings.MENU_ITEM_PROCESS_TEXT)
                : (WebSettings.MENU_ITEM_SHARE
                | WebSettings.MENU_ITEM_WEB_SEARCH);
    }

    /**
     * Returns the paths under the app's data directory in the app_webview folder, or null when the
     * package lookup fails. The caller checks for null.
     */
    public List<File> getWebViewInternalDBs() {
        final Context context = getContext();
        ArrayList<File> result = new ArrayList<>();
        final PackageManager packageManager = context.getPackageManager();
        final String packageName = context.getPackageName();

        final String dir;
        try {
            final ApplicationInfo applicationInfo = packageManager.getPackageInfo(packageName, 0).applicationInfo;
            dir = applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logInfoFormatWithThrowable(this, TAG, e, "Error Package's self-name not found by PackageManager");
            return null;
        }
        result.add(new File(dir + "/app_webview/Cookies"));
        result.add(new File(dir + "/app_webview/Web Data"));
        return result;
    }

    /**
     * The result of the delete is only logged; the caller gets nothing back.
     */
    public void clearDbFile(File file) {
        final boolean deleted = file.delete();
        AppLog.logErrorFormat(this, TAG, "performClearDB - %s deleted=%b", AppLog.describe(file), deleted);
    }

    /**
     * Called from all three constructors, so every instance gets the same cleanup.
     */
    public final void configureSecureSettings() {
        int versionOfAndroid = Build.VERSION.SDK_INT;
        // The secure settings are only applied up to the tested Android version 29.
        if (versionOfAndroid > 29) {
            AppLog.logInfoFormat(this,
                    TAG,
                    "secureWebView hasn't been tested on Android version newer than Android: %d, Current version: %d", 29, versionOfAndroid);
            return;
        }

        // Passing true also deletes the cache files on disk, not only the in-memory cache.
        this.clearCache(true);
        this.clearHistory();

        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager == null) {
            AppLog.logInfoMessage(this,
                    TAG,
                    "Could not get CookieManager shared instances.");
        } else {
            // The removal runs asynchronously, and its result goes to the callback.
            cookieManager.removeAllCookies(new CookieClearCallback(this));
        }

        final WebSettings webSettings = this.getSettings();
        if (webSettings == null) {
            AppLog.logInfoMessage(this, TAG, "Could not get the WebSettings from WebView.");
        } else {
            webSettings.setDisabledActionModeMenuItems(getActionsToDisable());
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setSaveFormData(false);
        }
        // The flag is set before any deletion, so if a later step fails the deletion is not
        // retried in this process.
        if (dbsCleared.compareAndSet(false, true)) {
            // Delete the WebView's internal databases once per process
            if (getSettings() == null) {
                AppLog.logInfoMessage(this, TAG, "Could not get the WebView's settings.");

            } else {

                final List<File> fileDBs = getWebViewInternalDBs();
                if (fileDBs == null) {
                    AppLog.logInfoMessage(this, TAG, "Could not get list of internal DB files for WebView implementation");

                } else {
                    // For each existing file: make it writable by the owner and delete it, mark it
                    // read-only if it is still present, then delete the -shm, -wal and -journal
                    // files beside it. Missing files are only logged.
                    for (File fileDB : fileDBs) {
                        if (fileDB.exists()) {
                            //This makes sure to delete the DB
                            if (fileDB.exists()) {
                                // Set writable policy for the user.
                                if (fileDB.setWritable(true, true)) {
                                    // setWritable(true, true) grants write access to the owner
                                    // only.
                                    clearDbFile(fileDB);
                                } else {
                                    AppLog.logInfoFormat(this, TAG, "The fileDB isn't writable: %s", AppLog.describe(fileDB));
                                }
                            } else {
                                AppLog.logErrorFormat(this, TAG, "The fileDB could not be found and cleared at path: %s Version of Android: %d", fileDB, versionOfAndroid);
                            }
                            //And if there's something messing around, make sure the DB is left in read-only mode and without the Journal file
                            if (fileDB.exists()) {
                                // Takes effect only when the delete failed and the file is still
                                // present.
                                if (!fileDB.setReadOnly()) {
                                    AppLog.logInfoFormat(this, TAG, "Could not lock the db file: %s", AppLog.describe(fileDB));
                                }
                            } else {
                                AppLog.logErrorFormat(this, TAG, "The fileDB could not be found and locked at path: %s Version of Android: %d", fileDB, versionOfAndroid);
                            }
                            final List<File> fileDBJournal = new ArrayList<File>();
                            // File plus String uses the file's path, so ".../app_webview/Cookies"
                            // becomes ".../app_webview/Cookies-shm".
                            fileDBJournal.add(new File(fileDB + "-shm"));
                            fileDBJournal.add(new File(fileDB + "-wal"));
                            fileDBJournal.add(new File(fileDB + "-journal"));
                            for (File file : fileDBJournal) {
                                if (file.exists()) {
                                    if (!file.delete()) {
                                        AppLog.logErrorFormat(this, TAG, "The fileDBJournal could not be deleted Version of Android: %d", versionOfAndroid);
                                    }
                                } else {
                                    AppLog.logErrorFormat(this, TAG, "The fileDBJournal could not be found and sanitized at path: %s Version of Android: %d", file, versionOfAndroid);
                                }
                            }
                        } else {
                            AppLog.logErrorFormat(this, TAG, "The fileDB could not be found and sanitized at path: %s Version of Android: %d", fileDB, versionOfAndroid);
                        }
                    }
                }
            }
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        // The superclass runs first so WebView fills in editorInfo, and the restriction flag is
        // then added on top of its options.
        InputConnection ic = super.onCreateInputConnection(editorInfo);

        Boolean keyboardRestrictedMode = false;
        // Only an actual Boolean TRUE in the config enables the restriction; a string "true" does
        // not.
        if (Application.applicationConfig != null) {
            keyboardRestrictedMode = Boolean.TRUE.equals(Application.applicationConfig.get("keyboardRestrictedMode"));
        }

        if (Boolean.TRUE.equals(keyboardRestrictedMode)) {
            editorInfo.imeOptions |= android.view.inputmethod.EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING;
        }

        return ic;
    }

    @Override
    public ActionMode startActionMode(
            ActionMode.Callback callback,
            int type) {

        final ActionMode actionModeDefault;

        // Callback2 is checked first because it extends Callback. Wrapping it as a plain Callback
        // would drop its content-rect method, which floating toolbars use.
        if (callback instanceof ActionMode.Callback2) {

            actionModeDefault = super.startActionMode(
                    new ActionModeCallback2Wrapper((ActionMode.Callback2) callback),
                    type
            );
        } else { // if not Callback2 then base Callback

            actionModeDefault = super.startActionMode(
                    new ActionModeCallbackWrapper(callback),
                    type
            );
        }


        // The mode returned to callers is wrapped as well, unless none was started.
        if (actionModeDefault == null) {
            return null;
        }
        return new ActionModeWrapper(actionModeDefault);

    }
}
