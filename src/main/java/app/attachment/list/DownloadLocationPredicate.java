/*
 * Stateless RxJava predicate, shared through INSTANCE, that passes only attachment entities that
 * have a download location.
 */
package app.attachment.list;

import com.garrobex.attachment.AttachmentEntity;
import com.garrobex.tasksnotes.ui.attachments.view.AttachmentsListView;

public final class DownloadLocationPredicate implements io.reactivex.functions.Predicate {
    public static final DownloadLocationPredicate INSTANCE = new DownloadLocationPredicate();

    @Override
    public final boolean test(final Object it) {
        int i = AttachmentsListView.DEFAULT_VALUE;
        // isNotEmpty is false for both null and "", so either counts as no location.
        return org.apache.commons.lang3.StringUtils.isNotEmpty(((AttachmentEntity) it).downloadLocation);
    }
}
