// Stand-in for the container SDK: the container clipboard is the Android clipboard.
package com.solmetro.gd.content;

import android.content.ClipData;
import android.content.Context;

public class ClipboardManager {
    public final android.content.ClipboardManager clipboard;

    public ClipboardManager(Context context) {
        clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static ClipboardManager getInstance(Context context) {
        return new ClipboardManager(context);
    }

    public ClipData getPrimaryClip() {
        return clipboard.getPrimaryClip();
    }

    public void setPrimaryClip(ClipData clip) {
        clipboard.setPrimaryClip(clip);
    }

    public boolean hasPrimaryClip() {
        return clipboard.hasPrimaryClip();
    }
}
