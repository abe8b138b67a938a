package com.zenvitor.android.common.net.response;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the body of a response as a stream. The stream is closed once onResponse returns, so it
 * must be read inside the call.
 */
public interface ResponseHandler {
	/**
	 * @param in   the body
	 * @param size the length of the body in bytes, or -1 when unknown
	 */
	void onResponse(InputStream in, int size) throws IOException;
}
