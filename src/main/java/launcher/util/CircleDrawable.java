/*
 * Draws a bitmap clipped to an oval that fills the drawable's bounds, using a BitmapShader on the
 * fill paint, with an optional stroked circle as a border. onBoundsChange sets drawRect (and
 * imageRect when hasBorder is on), and draw reads them, so drawing before bounds are assigned
 * fills an empty rect. The intrinsic size is the bitmap's pixel size.
 */
package launcher.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {
    public final Bitmap bitmap;

    public final RectF imageRect;
    public final RectF drawRect;
    public final Paint bitmapPaint;
    public final Paint borderPaint;
    public final int intrinsicWidth;
    public final int intrinsicHeight;

    public int borderColor;
    public float borderWidth;
    public boolean hasBorder;

    public CircleDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.imageRect = new RectF();
        this.drawRect = new RectF();

        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setDither(true);
        // The shader has no local matrix, so the bitmap is painted at its native size from the
        // canvas origin. CLAMP repeats edge pixels wherever the oval reaches past the bitmap.
        this.bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setDither(true);
        this.borderPaint.setStrokeJoin(Paint.Join.ROUND);

        this.borderWidth = 0f;
        this.borderPaint.setStrokeWidth(0f);

        if (hasBorder) {
            drawRect.set(imageRect);
            drawRect.inset(borderWidth, borderWidth);
        }

        borderColor = Color.WHITE;
        borderPaint.setColor(Color.WHITE);

        intrinsicWidth = bitmap.getWidth();
        intrinsicHeight = bitmap.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        // drawRect equals the bounds, or the bounds inset by borderWidth on each side when the
        // border is on.
        canvas.drawOval(drawRect, bitmapPaint);

        if (hasBorder) {
            // The stroke is centred half a stroke in from the edge so it lies inside the bounds.
            // Example: 100 px wide bounds and a 4 px border give a radius of 50 and a stroke
            // circle of radius 48 covering 46..50, while the image oval is inset to a radius of
            // 46.
            final float radius = imageRect.width() / 2f;
            final float borderWidth = this.borderWidth;

            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            canvas.drawCircle(imageRect.centerX(), imageRect.centerY(), radius - borderWidth / 2f, borderPaint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    @Override
    public int getOpacity() {
        // Pixels outside the oval stay transparent, so the result is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        drawRect.set(bounds);
        // hasBorder is read only here and in draw, so the border inset and imageRect take effect
        // from the next bounds change after hasBorder is set.
        if (hasBorder) {
            imageRect.set(bounds);
            drawRect.inset(borderWidth, borderWidth);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        int oldAlpha = bitmapPaint.getAlpha();
        // Redrawing is skipped when the alpha has not changed.
        if (oldAlpha != alpha) {
            bitmapPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        bitmapPaint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public void setFilterBitmap(boolean filterBitmap) {
        bitmapPaint.setFilterBitmap(filterBitmap);
        invalidateSelf();
    }
}
