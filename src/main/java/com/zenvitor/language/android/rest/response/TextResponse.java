/*
 * Takes a status code with either raw bytes or a string, and passes both to JsonResponse
 * unchanged.
 */
package com.zenvitor.language.android.rest.response;

public class TextResponse extends JsonResponse {

	public TextResponse(int statusCode, byte[] data) {
		super(statusCode, data);
	}

	public TextResponse(int statusCode, String data){
		super(statusCode, data);
	}
}
