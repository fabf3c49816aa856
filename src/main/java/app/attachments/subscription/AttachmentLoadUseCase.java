/*
 * Builds a stream that emits an item's first attachment row each time the attachment table
 * publishes an update. Change events are filtered, reduced to the item id, queried by that id and
 * narrowed to the first row.
 */
package app.attachments.subscription;

import app.attachment.db.AttachmentTable;
import app.cache.query.ChangeObservable;
import app.cache.query.UpdateChangeFilter;
import app.viewmodel.BaseUseCase;

import java.util.Objects;

public final class AttachmentLoadUseCase extends BaseUseCase {

    public final AttachmentTable attachmentEntityRepository;

    public AttachmentLoadUseCase(AttachmentTable attachmentEntityRepository, io.reactivex.Scheduler executionThread, io.reactivex.Scheduler postExecutionThread) {
        super(executionThread, postExecutionThread);
        this.attachmentEntityRepository = attachmentEntityRepository;
    }

    /**
     * Emits the first attachment of an item each time a change passing the update filter is
     * published by the attachment repository.
     */
    @Override
    public io.reactivex.Observable createObservable(Object params) {
        AttachmentTable repository = this.attachmentEntityRepository;
        // Fails when the observable is built rather than on the first change.
        Objects.requireNonNull(repository);
        // AttachmentSaveMapper reads the repository through this use case on each event. If the
        // query returns an empty list, first() throws NoSuchElementException and the stream ends
        // with an error.
        io.reactivex.Observable useCaseObservable = new ChangeObservable<>(repository)
                .filter(UpdateChangeFilter.INSTANCE)
                .map(ItemPayloadMapper.INSTANCE)
                        .map(new AttachmentSaveMapper<>(this))
                        .map(FirstAttachmentMapper.INSTANCE);
        return useCaseObservable;
    }
}
