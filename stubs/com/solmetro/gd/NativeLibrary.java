// Stand-in for the container SDK: loads its native library (stubs/native, built to
// target/native by the build) and names the app's files directory to it.
package com.solmetro.gd;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class NativeLibrary {
    private static boolean loaded;

    /**
     * Loads the library once; each call names the files directory of the app now running. Returns
     * whether the library is loaded.
     */
    public static synchronized boolean load(Context context) {
        if (loaded) {
            setDataDir(context.getFilesDir().getAbsolutePath());
            return true;
        }
        try {
            File lib = new File(System.getProperty("gd.native.library", "target/native/libgdstandin.so"));
            // The JVM binds a library file to the first class loader that loads it, so each loader
            // gets its own copy.
            File copy = File.createTempFile("gdstandin", ".so");
            copy.deleteOnExit();
            Files.copy(lib.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.getAbsolutePath());
            setDataDir(context.getFilesDir().getAbsolutePath());
            loaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.w("GDAndroid", "No native library: " + e);
        }
        return loaded;
    }

    private static native void setDataDir(String dir);
}
