package com.garrobex.ui.about;

import com.solmetro.utils.unlock.LockableActivity;

/**
 * The settings screen BaseLifecycleDelegate opens on result 100 of request 54321.
 */
public class AboutPreferencesActivity extends LockableActivity {
    public static int flags;
}
