package app.message.body;

import app.io.FileStorage;
import app.gcs2.ServiceLocator;

import kotlin.jvm.internal.Intrinsics;

/**
 * An attachment holder that also keeps the registered FileStorage, fetched from the service
 * locator at construction. Construction fails if no storage is registered.
 */
public final class BodyStorageHolder extends BodyAttachmentHolder {
    public final FileStorage<?, ?> fileStorage;

    public BodyStorageHolder() {
        Object service = ServiceLocator.get(FileStorage.class);
        Intrinsics.checkNotNullExpressionValue(service, "ServiceLocator.get(FileStorage::class.java)");
        FileStorage storage = (FileStorage) service;
        Intrinsics.checkNotNullParameter(storage, "fileStorage");
        this.fileStorage = storage;
    }
}
