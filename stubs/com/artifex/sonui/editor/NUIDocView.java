// Stand-in for the Artifex document SDK, a renderer that can't be had here: the document view reads
// the file through the secure file system the app installed and keeps its bytes; it renders nothing.
// Its footer carries the id the app looks up.
package com.artifex.sonui.editor;

import android.content.Context;
import android.widget.LinearLayout;

import com.artifex.solib.ArDkLib;
import com.artifex.solib.SOSecureFS;

public class NUIDocView extends LinearLayout {
    public byte[] document;

    public NUIDocView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        SOTextView footer = new SOTextView(context);
        footer.setId(com.garrobex.R.id.footer_text);
        addView(footer);
    }

    public void open(String path) {
        SOSecureFS fs = ArDkLib.getSecureFS();
        Object handle = fs == null ? null : fs.getFileHandleForReading(path);
        if (handle != null) {
            document = new byte[(int) fs.getFileLength(handle)];
            fs.readFromFile(handle, document);
            fs.closeFile(handle);
        }
    }
}
