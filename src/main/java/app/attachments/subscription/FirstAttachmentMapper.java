package app.attachments.subscription;

import com.garrobex.attachment.AttachmentEntity;

import java.util.List;

/**
 * Picks the first attachment of the list of attachments for the item.
 */
public final class FirstAttachmentMapper<T, R> implements io.reactivex.functions.Function {
    public static final FirstAttachmentMapper INSTANCE = new FirstAttachmentMapper<>();

    @Override
    public Object apply(Object o) {
        // Receives the query result of AttachmentSaveMapper; the cast assumes that result is a
        // List.
        List it = (List) o;
        return (AttachmentEntity) kotlin.collections.CollectionsKt.first(it);
    }
}
