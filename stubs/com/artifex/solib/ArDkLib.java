// Stand-in for the Artifex document SDK, a renderer that can't be had here: only the members the app calls.
package com.artifex.solib;

public class ArDkLib {
    public static SOSecureFS secureFS;
    public static ConfigOptions appConfigOptions;
    public static SOClipboardHandler clipboardHandler;

    public static SOSecureFS getSecureFS() { return secureFS; }

    public static void setSecureFS(SOSecureFS fs) { secureFS = fs; }

    public static void setAppConfigOptions(ConfigOptions options) { appConfigOptions = options; }

    public static void setClipboardHandler(SOClipboardHandler handler) { clipboardHandler = handler; }
}
