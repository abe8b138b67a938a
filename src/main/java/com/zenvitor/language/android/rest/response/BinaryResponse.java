/*
 * Holds a raw byte reply and its status code, built through create; all handling is left to
 * BinaryHttpResponse.
 */
package com.zenvitor.language.android.rest.response;

import com.zenvitor.android.common.http.response.BinaryHttpResponse;

public class BinaryResponse extends BinaryHttpResponse{
	public static BinaryResponse create(int statusCode, byte[] data) {
		return new BinaryResponse(statusCode, data);
	}
	
	protected BinaryResponse(int statusCode, byte[] data) {
		super(statusCode, data);
	}
}
