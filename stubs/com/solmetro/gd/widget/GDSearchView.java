// Stand-in for the container SDK.
package com.solmetro.gd.widget;

public class GDSearchView {
}
