package com.zenvitor.android.common.network.requests;

import com.zenvitor.android.common.http.NameValue;
import com.zenvitor.android.common.net.request.ApiRequest;

/**
 * A request to an address with its flags: method 0 sends them in the query (GET), method 1 as a
 * form body (POST). execute gives the answer's text and throws for a status of 400 and above or
 * when the address cannot be reached.
 */
public class Request<T extends NameValue> extends ApiRequest<T> {

	public Request(int method, String url, T[] flags) {
		super(method, url, flags);
	}
}
