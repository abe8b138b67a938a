// Stand-in for com.zhihu.matisse.MimeType of the Matisse media picker (not served on Maven
// Central): the image types a pick may offer.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
	JPEG("image/jpeg"),
	PNG("image/png"),
	GIF("image/gif");

	private final String mimeTypeName;

	MimeType(String mimeTypeName) {
		this.mimeTypeName = mimeTypeName;
	}

	public String getMimeTypeName() {
		return mimeTypeName;
	}

	public static Set<MimeType> of(MimeType type, MimeType... rest) {
		return EnumSet.of(type, rest);
	}
}
