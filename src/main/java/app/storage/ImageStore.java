/*
 * Adds writing a Bitmap as PNG into the store's directory and deleting named files there; both
 * report success as a boolean instead of throwing.
 */
package app.storage;

import android.content.Context;
import android.graphics.Bitmap;

import launcher.util.LauncherLog;

import com.solmetro.gd.file.File;
import com.solmetro.gd.file.FileOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageStore extends FileStore {

    public ImageStore(Context ctx, String dirName) {
        super(ctx, dirName);
    }

    public boolean saveImage(String fileName, Bitmap image) {
        LauncherLog.logInfoTagged(ImageStore.class, "LAUNCHER_LIB", "saveImage name:" + fileName);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The image is fully encoded in memory before any file is touched; PNG is lossless, so the
        // quality value 100 has no effect.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bitmapdata = baos.toByteArray();

        FileOutputStream fos = null;
        File file;

        try {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dir, fileName);
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.flush();
            // The finally block still closes the stream after this return; any IOException is
            // printed and leads to false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public boolean deleteImage(String fileName) {
        File file = new File(dir, fileName);
        // A missing file gives false, same as a failed delete.
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }
}
