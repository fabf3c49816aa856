/*
 * A vertical compound view that shows an icon above a color swatch. The swatch drawable is tinted
 * by multiplying it with the current color. The constructor inflates the layout, takes the icon
 * and starting color from the android:src and android:color XML attributes, and applies the color
 * through setColor. The saved-state methods also go through setColor, so the tint survives
 * recreation.
 */
package com.garrobex.librichtexteditor;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ColorButton extends LinearLayout
{
    /**
     * Values are read back by R.styleable.ColorButton indices, so these entries must stay in the
     * same order as that styleable.
     */
    @SuppressWarnings("MagicNumber")
    public static final int[] ATTRS = new int[]
    {
        android.R.attr.src,
        android.R.attr.color
    };

    public ImageView colorSampleView;

    public Drawable sampleDrawable;

    /**
     * Holds the last color passed to setColor; it stays 0 unless the XML or a later call sets it.
     */
    public int color = 0;

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {
        // State that is not a Bundle is ignored, so neither the super state nor the color is
        // restored.
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("super"));
            setColor(bundle.getInt("color"));
        }
    }

    @Override
    public Parcelable onSaveInstanceState()
    {
        Bundle bundle = new Bundle();

        bundle.putInt("color", color);
        bundle.putParcelable("super", super.onSaveInstanceState());

        return bundle;
    }

    @SuppressWarnings("deprecation")
    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        Resources resources = context.getResources();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.color_button, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        ImageView iconView = (ImageView) findViewById(R.id.icon_image);
        colorSampleView = (ImageView) findViewById(R.id.color_sample_image);
        sampleDrawable = resources.getDrawable(R.drawable.color_sample, null);

        if (sampleDrawable != null)
        {
            // mutate() gives this button its own drawable state, so tinting this swatch does not
            // recolor other views that load the same resource.
            sampleDrawable.mutate();
        }

        // attrs is null when the view is built in code; the icon then stays empty and the color
        // stays 0.
        if (attrs != null)
        {
            TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ATTRS);
            if ((styledAttributes.hasValue(R.styleable.ColorButton_android_src)))
            {
                iconView.setImageDrawable(styledAttributes.getDrawable(R.styleable.ColorButton_android_src));
            }

            if ((styledAttributes.hasValue(R.styleable.ColorButton_android_color)))
            {
                color = styledAttributes.getColor(R.styleable.ColorButton_android_color, color);
            }

            // The TypedArray goes back to the shared pool and must not be read after this.
            styledAttributes.recycle();
        }

        colorSampleView.setImageDrawable(sampleDrawable);
        setColor(color);
    }

    public ColorButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public void setColor(int color)
    {
        this.color = color;

        // Multiplies the swatch's pixels by the color; the invalidate then makes the sample view
        // redraw with the new filter.
        sampleDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        colorSampleView.invalidate();
    }
}
