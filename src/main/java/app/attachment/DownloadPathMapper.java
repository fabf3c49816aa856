package app.attachment;

import com.garrobex.attachment.AttachmentEntity;

import app.cleanup.AccessTempWriter;
import app.cleanup.PathMapper;
import app.cleanup.UriParser;

import f.a.l.e.a.j_2;
import f.a.l.e.a.k_2;

import unnamed.UriMapper;

/**
 * Maps an attachment to the absolute path of its downloaded file.
 */
public final class DownloadPathMapper<T, R> implements f.a.k.c {

    public static final DownloadPathMapper INSTANCE = new DownloadPathMapper<>();

    /**
     * The stages apply in the order listed, each to the previous result, ending with the absolute
     * path mapper.
     */
    @Override
    public Object b(Object o) {
        AttachmentEntity attachmentEntity = (AttachmentEntity) o;
        String downloadLocation, name;
        downloadLocation = attachmentEntity.downloadLocation;
        // The name is read now, before the chain runs, and handed to AccessTempWriter.
        name = attachmentEntity.name;

        j_2 just = new j_2<String>(downloadLocation);
        k_2 mapped = new k_2<>(just, UriParser.INSTANCE);
        mapped = new k_2<>(mapped, UriMapper.FILE_MAPPER);
        mapped = new k_2<>(mapped, PathMapper.INSTANCE);
        mapped = new k_2<>(mapped, new AccessTempWriter<>(name));
        mapped = new k_2<>(mapped, UriMapper.ABSOLUTE_PATH_MAPPER);
        return mapped;
    }
}
