// Stand-in for the container SDK: random access to a secure-store file (see File).
package com.solmetro.gd.file;

import java.io.FileNotFoundException;

public class RandomAccessFile extends java.io.RandomAccessFile {
    public RandomAccessFile(java.io.File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
