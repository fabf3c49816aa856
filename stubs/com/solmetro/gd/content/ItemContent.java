// Stand-in for the container SDK.
package com.solmetro.gd.content;

public class ItemContent {
    public static final ItemContent INSTANCE = new ItemContent();

    public static ItemContent getInstance() {
        return INSTANCE;
    }

    public String getContent(String key) {
        return null;
    }
}
