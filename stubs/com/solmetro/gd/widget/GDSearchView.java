// Stand-in for the container SDK: its search view is the Android one.
package com.solmetro.gd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SearchView;

public class GDSearchView extends SearchView {
    public GDSearchView(Context context) {
        super(context);
    }

    public GDSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GDSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
