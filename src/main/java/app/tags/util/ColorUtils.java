package app.tags.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import app.provider.ProviderContract;

import com.garrobex.tasksnotes.ui.R;

/**
 * Utilities for colorizing icons and categorizing color in tag provider
 */
public final class ColorUtils {

    /**
     * Hashed colors pick from this array by position, so reordering it changes the color of every
     * tag that has no stored color.
     */
    public static final int [] SWATCH_PRIMARY = {
            R.color.ews_color_red,
            R.color.ews_color_dark_purple,
            R.color.ews_color_teal,
            R.color.ews_color_peach,
            R.color.ews_color_maroon,
            R.color.ews_color_blue,
            R.color.ews_color_olive,
            R.color.ews_color_orange
    };
    /**
     * Stored tag colors are indexes into this array, as indexOfColor and resolveColor show.
     * Reordering or inserting entries shifts the color of existing tags.
     */
    public static final int [] SWATCH_ALL = {
            R.color.ews_color_red,
            R.color.ews_color_orange,
            R.color.ews_color_peach,
            R.color.ews_color_yellow,
            R.color.ews_color_green,
            R.color.ews_color_teal,
            R.color.ews_color_olive,
            R.color.ews_color_blue,
            R.color.ews_color_purple,
            R.color.ews_color_maroon,
            R.color.ews_color_steel,
            R.color.ews_color_dark_steel,
            R.color.ews_color_gray,
            R.color.ews_color_dark_gray,
            R.color.ews_color_black,
            R.color.ews_color_dark_red,
            R.color.ews_color_dark_orange,
            R.color.ews_color_dark_peach,
            R.color.ews_color_dark_yellow,
            R.color.ews_color_dark_green,
            R.color.ews_color_dark_teal,
            R.color.ews_color_dark_olive,
            R.color.ews_color_dark_blue,
            R.color.ews_color_dark_purple,
            R.color.ews_color_dark_maroon
    };

    public static  Drawable tintDrawable(final Context context, int colorId, Drawable d) {
        // None and black leave the drawable untinted. mutate keeps the tint off other drawables
        // that share its state. From here colorId holds a color value, not a resource id.
        if (colorId != R.color.ews_color_none && colorId != R.color.ews_color_black) {
            colorId = context.getColor(colorId);
            if (d != null) {
                d = d.mutate();
                d.setTint(colorId);
            }
        }

        return d;
    }
    public static int cursor = 0;


    /**
     * Provide the color of a tag, from the tag provider or derived from the tag name.
     */
    public static int colorForTag(final String tag, final Context context) {
        // Returns a color value, not a resource id.
        final int colorIndex = queryColorForTag(tag, context);
        return context.getColor(colorIndex);
    }

    /**
     * Find the color in app color palette.
     *
     * @param testColor color value to look up
     * @return idx where found, -1 if testColor is -1, else -2
     */
    public static int indexOfColor(final Context context, final int testColor) {
       boolean found = false;
       int idx = -1;
       if (testColor == -1) {
           found = true;
       } else {
           for (idx = 0; idx < SWATCH_ALL.length; idx++) {
               // Compares resolved color values, so if two entries resolve to the same value the
               // first index is returned.
               if (testColor == context.getColor(SWATCH_ALL[idx])) {
                   found = true;
                   break;
               }
           }
       }
       if (!found) {
           idx = -2;
       }
       return idx;
    }

    // -2 picks a primary color by the tag's hash, a valid index picks from SWATCH_ALL
    public static int resolveColor(final String tag, final int tagColor) {
        int tagColorId;

        if (tagColor == -2) {
           // Worked example: hash -13 becomes 13, and 13 % 8 = 5 picks ews_color_blue.
           // Integer.MIN_VALUE stays negative when negated, but its remainder by 8 is 0, so the
           // index is always valid.
           int tagHash = tag.hashCode();
            if (tagHash < 0) {
                tagHash = tagHash * -1;
            }

            tagColorId = SWATCH_PRIMARY[(int)(tagHash % SWATCH_PRIMARY.length)];
        } else if (tagColor >= 0 && tagColor < SWATCH_ALL.length) {
            tagColorId = SWATCH_ALL[tagColor];
        } else {
            tagColorId = R.color.ews_color_none;
        }

        return tagColorId;
    }

    /**
     *
     * @param tag tag name
     * @return the color resource id of the tag; -2 is resolved when the tag is not defined in the provider
     */
    public static int queryColorForTag(final String tag, final Context context) {

        // The tag is passed as a LIKE pattern, and the color of the first matching row is used.
        final Cursor tagCursor = context.getContentResolver().query(
                ProviderContract.getContentUri(),
                ProviderContract.LIST_PROJECTION,
                "name LIKE ?",
                new String[] {tag}, null);

        // With no provider row or no cursor, -2 is kept, which leads to a hashed color.
        int tagColor = -2;
        try {
            if (tagCursor != null && tagCursor.getCount() > 0) {
                tagCursor.moveToFirst();
                tagColor = tagCursor.getInt(tagCursor.getColumnIndex("color"));
            }
        } finally {
            if (tagCursor != null) {
                tagCursor.close();
            }
        }
        return resolveColor(tag, tagColor);
    }

}
