package com.zenvitor.android.common.http.response;

import java.nio.charset.Charset;

/**
 * A response whose body is kept as bytes for the subclass to read; a text body is stored as
 * UTF-8.
 */
public class ApiResponse extends HttpResponse {

	public ApiResponse(int statusCode, byte[] body) {
		super(statusCode, body);
	}

	public ApiResponse(int statusCode, String body) {
		super(statusCode, body != null ? body.getBytes(Charset.forName("UTF-8")) : null);
	}
}
