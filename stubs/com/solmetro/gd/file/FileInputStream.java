// Stand-in for the container SDK: reads a secure-store file (see File).
package com.solmetro.gd.file;

import java.io.FileNotFoundException;

public class FileInputStream extends java.io.FileInputStream {
    public FileInputStream(String name) throws FileNotFoundException {
        super(File.map(name));
    }

    public FileInputStream(java.io.File file) throws FileNotFoundException {
        super(file);
    }
}
