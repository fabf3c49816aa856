// Stand-in for the container SDK: writes a secure-store file (see File).
package com.solmetro.gd.file;

import java.io.FileNotFoundException;

public class FileOutputStream extends java.io.FileOutputStream {
    public FileOutputStream(String name) throws FileNotFoundException {
        super(File.map(name));
    }

    public FileOutputStream(java.io.File file) throws FileNotFoundException {
        super(file);
    }

    public FileOutputStream(java.io.File file, boolean append) throws FileNotFoundException {
        super(file, append);
    }
}
