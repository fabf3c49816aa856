/*
 * Embeds a tag chip's drawable inline in text. The drawable is built once from the renderer in the
 * constructor and reused for sizing and drawing. getSize reports the drawable's right edge as the
 * width and places the image wholly above the baseline. draw moves the image so its bottom meets
 * the line bottom, raised by the font descent when baseline-aligned.
 */
package app.tags;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class TagImageSpan2 extends DynamicDrawableSpan {
    public TagChipRenderer bitmapSource;
    public Drawable drawable;

    public TagImageSpan2(TagChipRenderer bitmapSource) {
        this.bitmapSource = bitmapSource;
        this.drawable = bitmapSource.createDrawable();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable b = drawable;
        // Save and restore keep the translation below from shifting text drawn after this span.
        canvas.save();

        Rect bounds =  b.getBounds();
        // The shift puts the drawable's bottom on the line bottom, for example bottom 40 and
        // bounds.bottom 30 give transY 10.
        int transY = bottom - bounds.bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY -= paint.getFontMetricsInt().descent;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = drawable.getBounds();

        if (fm != null) {
            // visually, the drawable is above the baseline,
            // so the descent is 0.  Ascent is the height over
            // the baseline.
            fm.ascent = -rect.bottom;
            fm.descent = 0;
            fm.top = fm.ascent;
            fm.bottom = 0;
        }

        // The width is the right edge, not the bounds width, so any left offset in the bounds adds
        // leading space.
        return rect.right;
    }
}
