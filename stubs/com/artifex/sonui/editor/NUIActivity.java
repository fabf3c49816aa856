// Stand-in for the Artifex document SDK, a renderer that can't be had here: the viewer activity sets
// up the app's data-leak and clipboard handlers (and finishes when the data-leak ones refuse), shows
// a document view and opens the file the intent names; onDestroy releases the handlers.
package com.artifex.sonui.editor;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.artifex.solib.ArDkLib;

import java.io.IOException;

public class NUIActivity extends AppCompatActivity {
    public NUIDocView mNUIView;
    public boolean handlersReady;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (Utilities.dataLeakHandlers != null) {
                Utilities.dataLeakHandlers.initDataLeakHandlers(this, ArDkLib.appConfigOptions);
                handlersReady = true;
            }
        } catch (IOException | SecurityException e) {
            finish();
        }
        if (ArDkLib.clipboardHandler != null)
            ArDkLib.clipboardHandler.initClipboardHandler(this);
        mNUIView = new NUIDocView(this);
        setContentView(mNUIView);
        Uri data = getIntent().getData();
        if (data != null)
            mNUIView.open(data.getPath());
    }

    @Override
    public void onDestroy() {
        if (handlersReady)
            Utilities.dataLeakHandlers.finaliseDataLeakHandlers();
        if (ArDkLib.clipboardHandler != null)
            ArDkLib.clipboardHandler.releaseClipboardHandler();
        super.onDestroy();
    }
}
