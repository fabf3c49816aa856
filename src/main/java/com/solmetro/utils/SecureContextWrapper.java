package com.solmetro.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.solmetro.gd.GDAndroid;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Context whose shared preferences named in allowedPrefs live in the container's secure store;
 * other names open the same plain files the activities use.
 */
public class SecureContextWrapper extends ContextWrapper {

    /**
     * Names that the Application and activities hand to the secure store instead of the plain
     * preferences.
     */
    public static final Set<String> allowedPrefs = new CopyOnWriteArraySet<>();

    public SecureContextWrapper(Context base) {
        super(base);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name, int mode) {
        if (allowedPrefs.contains(name)) {
            return GDAndroid.getInstance().getGDSharedPreferences(name, mode);
        }
        return super.getSharedPreferences(name, mode);
    }
}
