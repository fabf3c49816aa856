// Stand-in for the Artifex document SDK, a renderer that can't be had here: only the members the app calls.
package com.artifex.sonui.editor;

import android.content.Context;

public class SOTextView extends android.widget.TextView {
    public SOTextView(Context context) {
        super(context);
    }
}
