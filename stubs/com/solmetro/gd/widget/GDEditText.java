// Stand-in for the container SDK: its edit field is the Android one.
package com.solmetro.gd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class GDEditText extends EditText {
    public GDEditText(Context context) {
        super(context);
    }

    public GDEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GDEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
