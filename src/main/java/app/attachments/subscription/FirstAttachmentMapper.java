package app.attachments.subscription;

import com.garrobex.attachment.AttachmentEntity;

import java.util.List;

/**
 * Picks the first attachment of the list of attachments for the item.
 */
public final class FirstAttachmentMapper<T, R> implements f.a.k.c {
    public static final FirstAttachmentMapper INSTANCE = new FirstAttachmentMapper<>();

    @Override
    public Object b(Object o) {
        // Receives the query result of AttachmentSaveMapper; the cast assumes that result is a
        // List.
        List it = (List) o;
        return (AttachmentEntity) i.i.d_2.b(it);
    }
}
