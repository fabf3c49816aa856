/*
 * Supplies the lazy initializer that resolves the file storage from the service locator the first
 * time AccessTempCleaner asks for it; later calls reuse the cached value.
 */
package app.cleanup;

import app.gcs2.ServiceLocator;
import app.io.FileStorage;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CacheLazyInit extends Lambda<FileStorage<?, ?>> implements Function0<FileStorage<?, ?>> {
    public static final CacheLazyInit INSTANCE = new CacheLazyInit();

    public CacheLazyInit() {
        super(0);
    }

    @Override
    public FileStorage<?, ?> invoke() {
        return (FileStorage) ServiceLocator.get(FileStorage.class);
    }
}
