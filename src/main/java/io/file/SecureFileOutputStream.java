/*
 * Subclass of the imported FileOutputStream whose constructors hand the superclass either a File
 * directly or a java.io.File's path string.
 */
package io.file;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileOutputStream;

import java.io.FileNotFoundException;

public class SecureFileOutputStream extends FileOutputStream {
    public SecureFileOutputStream(final File fd) throws FileNotFoundException {
        super(fd);
    }

    public SecureFileOutputStream(final java.io.File file) throws FileNotFoundException {
        super(file.getPath());
    }

}
