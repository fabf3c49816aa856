/*
 * Holds one attachment's name, ImageType and bytes. When data is null, getData returns an empty
 * array, so getSize reports 0 instead of throwing. The one-argument constructor uses a generated
 * photo_ file name and the JPEG type.
 */
package app.attachment4;

public final class AttachmentData {
    public static final String TAG;
    public final String name;

    public byte[] data;

    public final ImageType mimeType;

    public AttachmentData(String name, ImageType mimeType, byte[] data) {
        this.name = name;
        this.mimeType = mimeType;
        this.data = data;
    }

    public final byte[] getData() {
        byte[] data = this.data;
        return data != null ? data : new byte[0];
    }

    public final int getSize() {
        return this.getData().length;
    }

    static {
        TAG = "e";
    }

    public AttachmentData(byte[] data) {
        this(AttachmentFiles.defaultFileName(), ImageType.JPEG, data);
    }
}
