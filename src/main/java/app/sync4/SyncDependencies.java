package app.sync4;

import app.attachment.db.AttachmentTable;
import app.gcs2.ServiceLocator;
import app.io.FileStorage;
import kotlin.jvm.internal.Intrinsics;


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
        Intrinsics.checkNotNullExpressionValue(fileStorageService, "ServiceLocator.get(FileStorage::class.java)");
        FileStorage<?, ?> fileStorage = (FileStorage<?, ?>) fileStorageService;
        MimeTypeResolverHolder fileTypeResolver = new MimeTypeResolverHolder(null, 1);
        Intrinsics.checkNotNullParameter(fileStorage, "fileStorage");
        Intrinsics.checkNotNullParameter(fileTypeResolver, "fileTypeResolver");
        this.appSettings = appSettings;
        this.fileStorage = fileStorage;
        this.fileTypeResolver = fileTypeResolver;
    }

    public final AttachmentTable appSettings;

    public final FileStorage<?, ?> fileStorage;

    public final MimeTypeResolverHolder fileTypeResolver;
}
