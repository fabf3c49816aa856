// Stand-in for the container SDK.
package com.solmetro.gd.content;

public class PointCheck {
    public static final PointCheck INSTANCE = new PointCheck();

    public static PointCheck getInstance() {
        return INSTANCE;
    }

    public int check(double x, double y) {
        return 0;
    }
}
