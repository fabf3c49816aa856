// Stand-in for the container SDK: why the container locked.
package com.solmetro.gd;

public enum GDAppResultCode {
    GDErrorNone,
    GDErrorBlocked
}
