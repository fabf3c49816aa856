package app.sync4;

import kotlin.jvm.internal.Intrinsics;


public final class MimeTypeResolverHolder {
    /**
     * When bit 0 of defaultMask is set the argument is replaced, so null is accepted in that case.
     * SyncDependencies passes (null, 1).
     */
    public MimeTypeResolverHolder(FileMimeTypeResolver imageFileMimeTypeResolver, int defaultMask) {
        // Bit 0 set: use the default resolver instead of the given one
        if ((defaultMask & 1) != 0) {
            imageFileMimeTypeResolver = new MimeTypeResolver();
        }
        Intrinsics.checkNotNullParameter(imageFileMimeTypeResolver, "imageFileMimeTypeResolver");
        this.mimeResolver = imageFileMimeTypeResolver;
    }

    public final FileMimeTypeResolver mimeResolver;
}
