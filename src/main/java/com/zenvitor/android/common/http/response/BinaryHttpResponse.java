package com.zenvitor.android.common.http.response;

/**
 * A response whose body is raw bytes.
 */
public class BinaryHttpResponse extends HttpResponse {

	public BinaryHttpResponse(int statusCode, byte[] data) {
		super(statusCode, data);
	}
}
