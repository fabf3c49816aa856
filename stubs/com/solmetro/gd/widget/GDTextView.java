// Stand-in for the container SDK: its text view is the Android one.
package com.solmetro.gd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class GDTextView extends TextView {
    public GDTextView(Context context) {
        super(context);
    }

    public GDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GDTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
