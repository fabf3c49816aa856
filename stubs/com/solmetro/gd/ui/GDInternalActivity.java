// Stand-in for the container SDK.
package com.solmetro.gd.ui;

import android.app.Activity;

/** The container's own screens. */
public class GDInternalActivity extends Activity {
}
