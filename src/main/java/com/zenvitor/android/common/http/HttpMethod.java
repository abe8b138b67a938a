package com.zenvitor.android.common.http;

/**
 * The HTTP methods the requests use.
 */
public enum HttpMethod {
	GET,
	POST
}
