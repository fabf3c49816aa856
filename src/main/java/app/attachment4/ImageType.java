/*
 * Maps each image MIME type onto a constant. EMPTY is the fallback that the lookups in
 * AttachmentFiles use when no content type matches.
 */
package app.attachment4;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ImageType {
    BMP("image/bmp"),
    BMPF( "image/bmpf"),
    CUR( "image/cur"),
    EMF( "image/emf"),
    GIF("image/gif"),
    HEIC("image/heic"),
    HEIF( "image/heif"),
    ICO( "image/ico"),
    JPE("image/jpe"),
    JPEG("image/jpeg"),
    JPG("image/jpg"),
    PNG("image/png"),
    TIFF( "image/tiff"),
    WMF( "image/wmf"),
    WEBP("image/webp"),

    EMPTY("empty");

    ImageType(String contentType) {
        this.contentType = contentType;
    }

    static final public Companion Companion = new Companion(null);

    /**
     * Holds every constant except JPE, JPEG, JPG, PNG and WEBP. getResizeNotSupportedTypes returns
     * this same fixed-size list instance, so any set on it changes what later callers see.
     */
    private static final List<ImageType> RESIZE_NOT_SUPPORTED = Arrays.asList(BMP, BMPF, CUR, EMF, GIF, HEIC, HEIF, ICO, TIFF, WMF, EMPTY);

    public static final List<ImageType> getResizeNotSupportedTypes() {
        return RESIZE_NOT_SUPPORTED;
    }

    public final String getContentType() {
        return contentType;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

    private final String contentType;

}
