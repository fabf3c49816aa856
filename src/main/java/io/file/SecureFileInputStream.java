/*
 * Subclass of the imported FileInputStream whose only constructor passes the given File straight
 * to the superclass.
 */
package io.file;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileInputStream;

import java.io.FileNotFoundException;

public class SecureFileInputStream extends FileInputStream {

    public SecureFileInputStream(final File fd) throws FileNotFoundException {
        super(fd);
    }
}
