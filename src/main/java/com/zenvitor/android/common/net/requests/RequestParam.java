package com.zenvitor.android.common.net.requests;

import com.zenvitor.android.common.http.BasicNameValue;

/**
 * A parameter of a ServerRequest: who asks, an anonymous or an authenticated caller, or the
 * caller's auth token.
 */
public class RequestParam extends BasicNameValue {
	public static final RequestParam ANONYMOUS = new RequestParam("access", "anonymous");
	public static final RequestParam AUTHENTICATED = new RequestParam("access", "authenticated");

	/** The caller's auth token, sent as "token". */
	public RequestParam(String token) {
		this("token", token);
	}

	private RequestParam(String name, String value) {
		super(name, value);
	}
}
