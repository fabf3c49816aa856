package common.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solmetro.utils.Application;

import java.util.LinkedList;

/**
 * The most recently used tags, kept in slots "MRU_TAG0", "MRU_TAG1", ... of the tag preferences
 * (which the notes Application clears on each start).
 */
public final class MenuHelper {

    public static final int MRU_SIZE = 5;

    private MenuHelper() {
    }

    public static SharedPreferences getPreferences() {
        return Application.secureContext.getSharedPreferences("TAG_PREFS", Context.MODE_PRIVATE);
    }

    /** The tags in slot order, up to the first empty slot. */
    public static LinkedList<String> getMruTags() {
        SharedPreferences prefs = getPreferences();
        LinkedList<String> tags = new LinkedList<>();
        for (String tag; (tag = prefs.getString("MRU_TAG" + tags.size(), null)) != null; ) {
            tags.add(tag);
        }
        return tags;
    }

    /** Puts the tag in slot 0, the others after it in their order, keeping the last MRU_SIZE used. */
    public static void addMruTag(String tag) {
        LinkedList<String> tags = getMruTags();
        tags.remove(tag);
        tags.addFirst(tag);
        SharedPreferences.Editor editor = getPreferences().edit();
        for (int i = 0; i < tags.size(); i++) {
            if (i < MRU_SIZE) {
                editor.putString("MRU_TAG" + i, tags.get(i));
            } else {
                editor.remove("MRU_TAG" + i);
            }
        }
        editor.apply();
    }
}
