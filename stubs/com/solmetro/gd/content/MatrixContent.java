// Stand-in for the container SDK.
package com.solmetro.gd.content;

public class MatrixContent {
    public static final MatrixContent INSTANCE = new MatrixContent();

    public static MatrixContent getInstance() {
        return INSTANCE;
    }

    public String getContent(String key, String item) {
        return null;
    }
}
