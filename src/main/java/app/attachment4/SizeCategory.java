package app.attachment4;

/**
 * Size classes carried in UploadConfig.sizeCategory; declaration order sets ordinals.
 */
public enum SizeCategory {
    LARGE,
    MEDIUM,
    SMALL
}
