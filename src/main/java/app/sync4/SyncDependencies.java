package app.sync4;

import app.attachment.db.AttachmentTable;
import app.gcs2.ServiceLocator;
import app.io.FileStorage;

import app.util.i_2;

/**
 * Sync dependency container.
 */
public class SyncDependencies {
    /**
     * Services are looked up once, here, so they must be registered in ServiceLocator before
     * construction. The resolver holder always gets the default MimeTypeResolver because the mask
     * is 1.
     */
    public SyncDependencies() {
        AttachmentTable appSettings = ServiceLocator.get(AttachmentTable.class);
        Object fileStorageService = ServiceLocator.get(FileStorage.class);
        i_2.c(fileStorageService, "ServiceLocator.get(FileStorage::class.java)");
        FileStorage<?, ?> fileStorage = (FileStorage<?, ?>) fileStorageService;
        MimeTypeResolverHolder fileTypeResolver = new MimeTypeResolverHolder(null, 1);
        i_2.d(fileStorage, "fileStorage");
        i_2.d(fileTypeResolver, "fileTypeResolver");
        this.appSettings = appSettings;
        this.fileStorage = fileStorage;
        this.fileTypeResolver = fileTypeResolver;
    }

    public final AttachmentTable appSettings;

    public final FileStorage<?, ?> fileStorage;

    public final MimeTypeResolverHolder fileTypeResolver;
}
