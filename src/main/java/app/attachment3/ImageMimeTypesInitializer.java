/*
 * Zero-argument function that builds the set of image MIME types; ImageAttachmentFilter's lazy
 * holder calls it once and reuses the result.
 */
package app.attachment3;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Lambda;

import java.util.HashSet;

public final class ImageMimeTypesInitializer extends Lambda<HashSet<String>> implements kotlin.jvm.functions.Function0<HashSet<String>> {
	public static final ImageMimeTypesInitializer INSTANCE = new ImageMimeTypesInitializer();

	public ImageMimeTypesInitializer() {
		super(0);
	}

	@Override
	public final HashSet<String> invoke() {
		// Ten lowercase types, matching the lowercasing AttachmentFilter applies to its input.
		return SetsKt.hashSetOf(new String[]{"image/bmp", "image/x-ms-bmp", "image/ico", "image/x-icon", "image/gif",
				"image/jpeg", "image/png", "image/webp", "image/heic", "image/heif"});
	}
}
