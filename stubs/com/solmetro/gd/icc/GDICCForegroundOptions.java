// Stand-in for the container SDK.
package com.solmetro.gd.icc;

public enum GDICCForegroundOptions {
    PreferPeerInForeground
}
