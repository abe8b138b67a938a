package com.zenvitor.android.common.media.image;

/**
 * Reference to an image by its URL or local path.
 */
public class ImageRef {
	private final String url;

	public ImageRef(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/** The URL of ref, or null for no reference. */
	public static String urlOf(ImageRef ref) {
		return ref != null ? ref.getUrl() : null;
	}

	@Override
	public String toString() {
		return String.valueOf(url);
	}
}
