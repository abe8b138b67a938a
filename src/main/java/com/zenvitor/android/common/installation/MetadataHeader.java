package com.zenvitor.android.common.installation;

/**
 * A stored FileHeader read back for resuming: headerLength is the length up to the scheme and
 * indexLength the scheme's length, so the parts start at headerLength + indexLength.
 */
public class MetadataHeader extends FileHeader {
	public final int headerLength;
	public final int indexLength;

	public MetadataHeader(byte[] data) {
		super(data);
		headerLength = schemeOffset;
		indexLength = schemeLength;
	}
}
