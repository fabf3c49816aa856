package io.file;

import com.solmetro.gd.file.File;

/**
 * Both constructors pass their arguments unchanged to com.solmetro.gd.file.File.
 */
public class FileHandle extends File {

    public FileHandle(final String fileName) {
        super(fileName);
    }

    public FileHandle(final java.io.File file, final String child) {
        super(file, child);
    }
}
