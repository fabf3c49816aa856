package app.attachment;

import com.garrobex.attachment.AttachmentEntity;

import app.viewmodel.BaseUseCase;

import io.reactivex.Scheduler;

/**
 * Interactor to pass attachment file saved in temporary device's cache.
 */
public final class ViewAccessAttachmentInteractor extends BaseUseCase {

    /**
     * Default constructor.
     *
     * @param executionThread object to perform an operation on.
     * @param postExecutionThread on which is to be post execution.
     */
    public ViewAccessAttachmentInteractor(Scheduler executionThread, Scheduler postExecutionThread) {
        super(executionThread, postExecutionThread);
    }

    @Override
    public io.reactivex.Observable createObservable(Object params) {
        // params must be an AttachmentEntity, or the cast fails.
        AttachmentEntity webFileAttachment = (AttachmentEntity) params;

        // Subscribers get the path produced by DownloadPathMapper, not the entity itself.
        return io.reactivex.Observable.just(webFileAttachment).flatMap(DownloadPathMapper.INSTANCE);
    }
}
