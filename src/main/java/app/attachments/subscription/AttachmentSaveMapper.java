package app.attachments.subscription;

import app.attachment.db.query.filter.ItemIdFilter;
import app.dao.BaseDao;

/**
 * Looks up the attachments of the item with the given ID.
 */
public final class AttachmentSaveMapper<T, R> implements io.reactivex.functions.Function {
    public final AttachmentLoadUseCase useCase;

    @Override
    public Object apply(Object o) {
        // Relies on ItemPayloadMapper emitting the item ID as a Long; any other type fails here.
        Long it = (Long) o;
        BaseDao repository = this.useCase.attachmentEntityRepository;
        // Queries the repository's own table, filtered to this item's attachments.
        return repository.query(new ItemIdFilter(it), repository.table);
    }

    public AttachmentSaveMapper(AttachmentLoadUseCase useCase) {
        this.useCase = useCase;
    }
}
