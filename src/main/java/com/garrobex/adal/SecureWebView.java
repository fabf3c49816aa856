/*
 * Web view whose three constructors each turn on long clicks with the SuppressLongClick listener;
 * it deletes database files and logs a message, rather than throwing, when a deletion fails.
 */
package com.garrobex.adal;

import android.content.Context;
import android.util.AttributeSet;

import adal.ui.SuppressLongClick;
import app.gcs2.AppLog;

import com.solmetro.utils.GCSWebView;

import java.io.File;

public class SecureWebView extends GCSWebView {

    public static final int DEFAULT_STATE = 0;

    public SecureWebView(Context context) {
        super(context);
        enableLongClick();
    }

    @Override
    public void clearDbFile(File dbFile) {
        // File.delete reports failure by returning false, not by throwing.
        if (!dbFile.delete()) {
            AppLog.logInfoMessage(this, "Could not delete contents of: %s", AppLog.describe(dbFile));
        }
    }

    /**
     * Final because every constructor calls it, so a subclass cannot override code that runs
     * before its own fields are set.
     */
    public final void enableLongClick() {
        setLongClickable(true);
        setOnLongClickListener(SuppressLongClick.instance);
    }

    public SecureWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableLongClick();
    }

    public SecureWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        enableLongClick();
    }
}
