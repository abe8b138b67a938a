package com.zenvitor.android.common.network.response;

import com.zenvitor.android.common.net.response.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;

/**
 * A ResponseHandler named by its handle callback: onResponse hands the body to handle.
 */
public interface BinaryResponseHandler extends ResponseHandler {
	void handle(InputStream inputStream, int contentLength) throws IOException;

	@Override
	default void onResponse(InputStream in, int size) throws IOException {
		handle(in, size);
	}
}
