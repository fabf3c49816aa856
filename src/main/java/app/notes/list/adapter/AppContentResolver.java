package app.notes.list.adapter;

import android.content.ContentResolver;
import android.content.Context;

import b.a.drawer.DrawerMarker;

/**
 * A {@link DrawerMarker} holding the content resolver of the given context.
 */
public class AppContentResolver implements DrawerMarker {
    public final ContentResolver contentResolver;

    /**
     * The resolver is read once, at construction, from the given context.
     */
    public AppContentResolver(Context context) {
        contentResolver = context.getContentResolver();
    }
}
