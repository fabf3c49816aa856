/*
 * Points at a named subdirectory of the app's files directory and opens files there for reading,
 * creating the directory first if absent.
 */
package app.storage;

import android.content.Context;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileInputStream;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileStore {

    public File dir;

    public FileStore(Context ctx, String dirName) {
        dir = new File(ctx.getFilesDir(), dirName);
    }

    public InputStream open(String fileName) throws FileNotFoundException {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        return new FileInputStream(file);
    }
}
