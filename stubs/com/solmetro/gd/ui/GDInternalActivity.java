// Stand-in for the container SDK.
package com.solmetro.gd.ui;

public class GDInternalActivity {
}
