// Stand-in for the Artifex document SDK, a renderer that can't be had here: only the members the app calls.
package com.artifex.sonui.editor;

import android.app.Activity;
import android.content.Intent;

import com.artifex.solib.ArDkDoc;
import com.artifex.solib.ConfigOptions;

import java.io.IOException;

public interface SODataLeakHandlers {
    void customSaveHandler(String name, ArDkDoc doc, String data, SOCustomSaveComplete complete);

    void doInsert();

    void finaliseDataLeakHandlers();

    void initDataLeakHandlers(Activity activity, ConfigOptions configOptions) throws IOException;

    void insertImageHandler(NUIDocView docView);

    void insertPhotoHandler(NUIDocView docView);

    void launchUrlHandler(String link) throws UnsupportedOperationException;

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void openInHandler(String path, ArDkDoc doc);

    void openPdfInHandler(String path, ArDkDoc doc);

    void pauseHandler(ArDkDoc doc, boolean hasChanges, Runnable continuation);

    void postSaveHandler(SOSaveAsComplete complete);

    void printHandler(SODocSession session);

    void saveAsHandler(String name, ArDkDoc doc, SOSaveAsComplete complete);

    void saveAsPdfHandler(String name, ArDkDoc doc);

    void shareHandler(String name, ArDkDoc doc);
}
