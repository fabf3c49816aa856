package app.tags;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.tags.util.ColorUtils;

/**
 * Render tag as color swatch
 */
public class ColorSwatchBitmap extends TagChipRenderer {

    /**
     * @return a color swatch of calculated color based
     * on tag content.
     */
    @Override
    public Bitmap loadAvatar(int size1, int size2) {
        // size1 is the width and size2 the height. The whole bitmap is one flat fill in the tag's
        // color.
        Bitmap bitmap = Bitmap.createBitmap(size1, size2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int color = ColorUtils.colorForTag(getDisplayText(), context);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, size1, size2, paint);

        return bitmap;
    }
}
