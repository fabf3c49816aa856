/*
 * Holds a single activity reference, set once at construction and never reassigned.
 */
package app.artifex;

import androidx.appcompat.app.AppCompatActivity;

public final class ActivityHolder {

    public final AppCompatActivity activity;

    public ActivityHolder(AppCompatActivity activity) {
        this.activity = activity;
    }
}
