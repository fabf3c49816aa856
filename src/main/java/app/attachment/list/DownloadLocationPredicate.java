package app.attachment.list;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

/**
 * Stateless test on an entity's download location, so the single shared INSTANCE serves every
 * caller.
 */
public final class DownloadLocationPredicate implements f.a.k.d_2 {
    public static final DownloadLocationPredicate INSTANCE = new DownloadLocationPredicate();

    @Override
    public final boolean test(final Object it) {
        int i = AttachmentsListView.INIT_MARKER;
        return l.a.a.b.d_2.g(((AttachmentEntity) it).downloadLocation);
    }
}
