/*
 * Lazily created singleton that holds one Context for the whole process; other classes read it
 * through getApplicationContext, which returns null until setContext has been called.
 */
package com.solmetro.gt.context;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("StaticFieldLeak")
public class GTBaseContext {


    private static GTBaseContext _instance = null;
    private Context mApplicationContext = null;

    private GTBaseContext() {
    }

    public static GTBaseContext getInstance() {
        if (_instance == null) {
            _instance = new GTBaseContext();
        }
        return _instance;
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public void setContext(Context ctx) {
        // Only the first non-null context is kept, and later calls are ignored.
        if (mApplicationContext==null) {
            mApplicationContext = ctx;
        }
    }
}
