/*
 * Draws a bitmap cropped to an oval that fills the drawable's bounds. The constructor scales the
 * bitmap once to the initial rectangle's size and sets it as a clamped shader on the fill paint.
 * draw then paints only the oval with that shader, so the image shows inside the oval. A later
 * bounds change moves the oval but does not rescale the bitmap.
 */
package app.tags.adapter.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap scaled to the given bounds as an oval.
 */
public class CircleBitmapDrawable extends Drawable {

    public RectF bounds;
    public Bitmap bitmap;
    public RectF oval;
    public final Paint fillPaint = new Paint();
    public final Paint strokePaint = new Paint();

    public CircleBitmapDrawable(final Bitmap bitmap, final Rect r) {
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(0xff989897);
        this.strokePaint.setAntiAlias(true);
        this.bounds = new RectF(r);
        // setBounds runs onBoundsChange, which fills in both bounds and oval. It therefore has to
        // follow the bounds assignment above.
        setBounds(r);
        this.bitmap = Bitmap.createScaledBitmap(bitmap, r.width(),  r.height(), false);

        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setDither(true);
        this.fillPaint.setShader(new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    public void draw(final Canvas canvas) {
        canvas.drawOval(oval, fillPaint);
    }

    public int getAlpha() {
        return fillPaint.getAlpha();
    }

    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    public int getOpacity() {
        // -3 equals PixelFormat.TRANSLUCENT, because the area outside the oval stays transparent.
        return -3;
    }

    public void onBoundsChange(final Rect rect) {
        bounds.set(rect);
        // oval is the same object as bounds, so every later bounds.set also reshapes the oval.
        oval = bounds;
        super.onBoundsChange(rect);
    }

    public void setAlpha(int newAlpha) {
        // Invalidation happens only when the alpha really changes.
        if (fillPaint.getAlpha() != newAlpha) {
            fillPaint.setAlpha(newAlpha);
            invalidateSelf();
        }
    }

    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
