package com.zenvitor.android.common.io.stream;

import com.zenvitor.android.common.net.response.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * A ResponseHandler named by its stream callback: onResponse hands the stream to onStream.
 */
public interface StreamHandler extends ResponseHandler {
	void onStream(InputStream in, int size) throws IOException;

	@Override
	default void onResponse(InputStream in, int size) throws IOException {
		onStream(in, size);
	}
}
