// Stand-in for the Artifex document SDK, a renderer that can't be had here: only the members the app calls.
package com.artifex.solib;

import android.app.Activity;

public interface SOClipboardHandler {
    boolean clipboardHasPlaintext();

    String getPlainTextFromClipoard();

    void initClipboardHandler(Activity activity);

    void putPlainTextToClipboard(String value);

    void releaseClipboardHandler();
}
