// Stand-in for the container SDK: the activity that receives app-to-app calls.
package com.solmetro.gd;

import android.app.Activity;

public class GDIccReceivingActivity extends Activity {
}
