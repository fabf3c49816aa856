/*
 * Turns an attachment into an Observable that carries its download location through a fixed chain
 * of mapping steps, applied in the order written, with the attachment's name given to the
 * temp-file writer step.
 */
package app.attachment;

import com.garrobex.attachment.AttachmentEntity;

import app.cleanup.AccessTempWriter;
import app.cleanup.PathMapper;
import app.cleanup.UriParser;

import io.reactivex.Observable;

import unnamed.UriMapper;

/**
 * Maps an attachment to the absolute path of its downloaded file.
 */
public final class DownloadPathMapper<T, R> implements io.reactivex.functions.Function {

    public static final DownloadPathMapper INSTANCE = new DownloadPathMapper<>();

    @Override
    public Object apply(Object o) {
        AttachmentEntity attachmentEntity = (AttachmentEntity) o;
        String downloadLocation, name;
        downloadLocation = attachmentEntity.downloadLocation;
        name = attachmentEntity.name;

        Observable just = Observable.just(downloadLocation);
        Observable mapped = just.map(UriParser.INSTANCE);
        mapped = mapped.map(UriMapper.primary);
        mapped = mapped.map(PathMapper.INSTANCE);
        // The name is captured here because the values flowing through the chain are derived from
        // the download location alone.
        mapped = mapped.map(new AccessTempWriter<>(name));
        mapped = mapped.map(UriMapper.secondary);
        return mapped;
    }
}
