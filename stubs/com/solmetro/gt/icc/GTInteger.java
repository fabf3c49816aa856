// Stand-in for the container SDK.
package com.solmetro.gt.icc;

public class GTInteger {
    public int value;

    public GTInteger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
