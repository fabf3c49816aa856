/*
 * Subclass of the imported RandomAccessFile whose constructor forwards the File and the mode
 * string to the superclass unchanged.
 */
package io.file;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.RandomAccessFile;

import java.io.FileNotFoundException;

public class SecureRandomAccessFile extends RandomAccessFile {

    public SecureRandomAccessFile(final File fd, final String ignoredMode) throws FileNotFoundException {
        super(fd, ignoredMode);
    }

}
