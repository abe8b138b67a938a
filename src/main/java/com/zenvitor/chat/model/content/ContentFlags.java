package com.zenvitor.chat.model.content;

import com.zenvitor.android.common.help_classes.BitFlags;

/**
 * What a text is made of: smiles only (one or several), smiles mixed with text, or nothing but
 * blanks. NONE carries no bits: plain text, or not sorted yet.
 */
public class ContentFlags extends BitFlags<ContentFlags> {
	public static final ContentFlags NONE = new ContentFlags(0);
	public static final ContentFlags SINGLE_SMILE = new ContentFlags(1);
	public static final ContentFlags MULTIPLE_SMILES = new ContentFlags(2);
	public static final ContentFlags MIXED = new ContentFlags(4);
	public static final ContentFlags EMPTY_TEXT = new ContentFlags(8);

	public ContentFlags(int flags) {
		super(flags);
	}

	public ContentFlags(ContentFlags value) {
		super(value);
	}
}
