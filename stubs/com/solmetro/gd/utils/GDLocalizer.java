// Stand-in for the container SDK: strings stay as given.
package com.solmetro.gd.utils;

public class GDLocalizer {
    public static String getLocalizedString(String key) {
        return key;
    }
}
