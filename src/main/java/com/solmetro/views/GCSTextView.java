/*
 * Text view that adds nothing to GDTextView; it only exposes the two-argument inflation
 * constructor and the default-style constructor, passing arguments through unchanged.
 */
package com.solmetro.views;

import android.content.Context;
import android.util.AttributeSet;

import com.solmetro.gd.widget.GDTextView;

public class GCSTextView extends GDTextView {

    public GCSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public GCSTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
