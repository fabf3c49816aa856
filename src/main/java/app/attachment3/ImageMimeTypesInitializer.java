package app.attachment3;

import app.util.j_2;

import java.util.HashSet;

public final class ImageMimeTypesInitializer extends j_2 implements i.k.a.a<HashSet<String>> {
	public static final ImageMimeTypesInitializer INSTANCE = new ImageMimeTypesInitializer();

	public ImageMimeTypesInitializer() {
		super(0);
	}

	@Override
	public final HashSet<String> a() {
		// Entries must stay lowercase, since matchesMimeType lowercases only its input. Alias
		// types such as image/x-icon are listed separately.
		return i.i.d_2.d(new String[]{"image/bmp", "image/x-ms-bmp", "image/ico", "image/x-icon", "image/gif",
				"image/jpeg", "image/png", "image/webp", "image/heic", "image/heif"});
	}
}
