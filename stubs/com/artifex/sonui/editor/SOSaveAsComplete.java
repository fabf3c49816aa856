// Stand-in for the Artifex document SDK, a renderer that can't be had here: only the members the app calls.
package com.artifex.sonui.editor;

public interface SOSaveAsComplete {
    void onComplete(int result, String path);
}
