// Stand-in for the container SDK: a secure-store file is a real file under the app's files dir,
// so that absolute container paths such as /securestore/... land there.
package com.solmetro.gd.file;

import com.solmetro.gd.GDAndroid;

import java.io.IOException;

public class File extends java.io.File {

    public File(String pathname) {
        super(map(pathname));
    }

    public File(java.io.File parent, String child) {
        super(parent == null ? null : parent.getPath(), parent == null ? map(child) : child);
    }

    public File(String parent, String child) {
        super(map(parent), child);
    }

    /** A path outside the app's files dir, absolute or relative, is taken to be relative to it. */
    public static String map(String path) {
        if (path == null || GDAndroid.getInstance().context == null) {
            return path;
        }
        String root = GDAndroid.getInstance().context.getFilesDir().getAbsolutePath();
        return path.startsWith(root + "/") || path.equals(root) ? path : root + (path.startsWith("/") ? "" : "/") + path;
    }

    public static File createTempFile(String prefix, String suffix, java.io.File directory) throws IOException {
        java.io.File temp = java.io.File.createTempFile(prefix, suffix, directory);
        return new File(temp.getParentFile(), temp.getName());
    }

    @Override
    public File getParentFile() {
        String parent = getParent();
        return parent == null ? null : new File(parent);
    }

    @Override
    public File[] listFiles() {
        String[] names = list();
        if (names == null) {
            return null;
        }
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new File(this, names[i]);
        }
        return files;
    }
}
