package app.core.tasksnotes.ui.details.holder;

import android.app.Activity;

/**
 * The details screen of one entity. When the entity is no longer in the store, the screen closes.
 */
public final class EntityHolder<E> {
    public final Activity activity;

    public EntityHolder(Activity activity) {
        this.activity = activity;
    }

    public void onNotFound() {
        activity.finish();
    }
}
