package app.attachment;

import com.garrobex.attachment.AttachmentEntity;

import app.viewmodel.BaseUseCase;

import f.a.g_2;
import f.a.l.e.a.j_2;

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
    public ViewAccessAttachmentInteractor(g_2 executionThread, g_2 postExecutionThread) {
        super(executionThread, postExecutionThread);
    }

    @Override
    public f.a.b_2 createObservable(Object params) {
        // params must be an AttachmentEntity, or the cast fails.
        AttachmentEntity webFileAttachment = (AttachmentEntity) params;

        // Subscribers get the path produced by DownloadPathMapper, not the entity itself.
        return new j_2<>(webFileAttachment).f(DownloadPathMapper.INSTANCE);
    }
}
