// Stand-in for the container SDK: marks members that native code calls.
package com.solmetro.gd.utils;

public @interface GDNativeUsage {
}
