package app.attachments.subscription;

import app.cache.query.ChangeEvent;

/**
 * Maps a published change event to the ID of the changed item.
 */
public final class ItemPayloadMapper<T, R> implements io.reactivex.functions.Function {
    public static final ItemPayloadMapper INSTANCE = new ItemPayloadMapper<>();

    @Override
    public Object apply(Object o) {
        // Any payload other than a ChangeEvent fails this cast with ClassCastException.
        ChangeEvent it = (ChangeEvent) o;
        // AttachmentSaveMapper, the next stage, casts this ID to Long.
        return it.item.getId();
    }
}
