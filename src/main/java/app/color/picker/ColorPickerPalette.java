/*
 * Embedded form of the picker dialog. init fixes swatch size, column count and callback, then
 * drawPalette builds one bordered square view per colour. A tap passes the colour to callback;
 * nothing is dismissed and no no-colour swatch is added.
 */
package app.color.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

/**
 * The palette laid out in place as a grid of swatches; a tap hands the colour to the callback.
 */
public class ColorPickerPalette extends GridLayout {

    public ColorPicker.Callback callback;
    public int side;

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before drawPalette, because side stays 0 until then, which would give 0 by 0
     * swatches.
     */
    public void init(int size, int columns, ColorPicker.Callback callback) {
        side = (int) (getResources().getDisplayMetrics().density * (size == 2 ? 48 : 32));
        setColumnCount(columns);
        this.callback = callback;
    }

    public void drawPalette(int[] colors, int selectedColor) {
        // Old swatches are removed first, so calling this again with a new selectedColor redraws
        // the whole grid.
        removeAllViews();
        for (final int color : colors) {
            View view = new View(getContext());
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setStroke(color == selectedColor ? side / 8 : 1, Color.GRAY);
            view.setBackground(drawable);
            view.setLayoutParams(new GridLayout.LayoutParams(new ViewGroup.LayoutParams(side, side)));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onColorSelected(color);
                    }
                }
            });
            addView(view);
        }
    }
}
