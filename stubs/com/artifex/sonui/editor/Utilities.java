// Stand-in for the Artifex document SDK, a renderer that can't be had here: only the members the app calls.
package com.artifex.sonui.editor;

public class Utilities {
    public static SODataLeakHandlers dataLeakHandlers;
    public static SOPersistentStorage persistentStorage;

    public static void setDataLeakHandlers(SODataLeakHandlers handlers) { dataLeakHandlers = handlers; }

    public static void setPersistentStorage(SOPersistentStorage storage) { persistentStorage = storage; }
}
