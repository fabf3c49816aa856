/*
 * Single-method test that tells whether a given activity passes a filter.
 */
package app.filter;

import android.app.Activity;

public interface ActivityFilter {
    boolean accepts(Activity a);
}
