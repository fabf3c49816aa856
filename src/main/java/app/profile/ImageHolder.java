/*
 * Pairs a profile drawable with its label, and can free the bitmap behind it when the drawable is
 * a CircleDrawable.
 */
package app.profile;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import launcher.util.CircleDrawable;

public class ImageHolder {
    public Drawable drawable;
    public String label;

    public void recycleBitmap() {
        if (drawable instanceof CircleDrawable) {
            Bitmap bitmap = ((CircleDrawable) drawable).bitmap;

            // Skips null or already-recycled bitmaps, so repeated calls do nothing.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public ImageHolder(Drawable icon, String label) {
        this.drawable = icon;
        this.label = label;
    }


}
