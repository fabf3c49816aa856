package app.attachments.subscription;

import app.attachment.db.filter.AttachmentByIdFilter;
import app.dao.BaseDao;

/**
 * Looks up the attachment row with the given ID.
 */
public final class AttachmentSaveMapper<T, R> implements io.reactivex.functions.Function {
    public final AttachmentLoadUseCase useCase;

    @Override
    public Object apply(Object o) {
        // Relies on ItemPayloadMapper emitting the item ID as a Long; any other type fails here.
        Long it = (Long) o;
        BaseDao repository = this.useCase.attachmentEntityRepository;
        // Queries the repository's own table with its own mapper, for this row.
        return repository.query(new AttachmentByIdFilter(it), repository.mapper);
    }

    public AttachmentSaveMapper(AttachmentLoadUseCase useCase) {
        this.useCase = useCase;
    }
}
