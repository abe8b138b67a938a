package com.zenvitor.android.common.installation;

import java.nio.ByteBuffer;

/**
 * The fixed 60-byte header an installation file starts with. It holds three big-endian ints: a
 * status value at 0, the offset of the scheme (the JSON list of the file's parts) at 4 and the
 * scheme's length at 8; the rest is reserved. The parts follow the scheme.
 */
public class FileHeader {
	public static final int LENGTH = 60;

	public final int status;
	public final int schemeOffset;
	public final int schemeLength;

	public FileHeader(byte[] data) {
		ByteBuffer buffer = ByteBuffer.wrap(data);
		boolean complete = data.length >= LENGTH;
		status = complete ? buffer.getInt(0) : 0;
		schemeOffset = complete ? buffer.getInt(4) : -1;
		schemeLength = complete ? buffer.getInt(8) : -1;
	}

	/** The scheme must lie after the header and have a length. */
	public boolean isValid() {
		return schemeOffset >= LENGTH && schemeLength > 0;
	}
}
